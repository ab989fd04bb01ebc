package com.syvirel.fwk.util.impl;

import com.syvirel.fwk.util.IMappedTuple;
import com.syvirel.fwk.util.IMappedTupleEnricher;

import java.util.ArrayList;
import java.util.List;

/**
 * Enricher creating tuples of a factory holding the keys of a base factory followed by additional
 * keys.
 */
public class MappedTupleEnricher implements IMappedTupleEnricher {

  /** The factory of the base tuples */
  protected final MappedTupleFactory baseFactory;

  /** The factory of the enriched tuples */
  protected final MappedTupleFactory enrichedFactory;

  /**
   * Constructor
   *
   * @param baseFactory the factory of the base tuples
   * @param additionalKeys the keys to add, none of them a base key
   */
  public MappedTupleEnricher(MappedTupleFactory baseFactory, List<String> additionalKeys) {
    this.baseFactory = baseFactory;
    final List<String> keys = new ArrayList<>(baseFactory.keys);
    keys.addAll(additionalKeys);
    this.enrichedFactory = new MappedTupleFactory(keys);
  }

  @Override
  public IMappedTuple enrich(IMappedTuple tuple) {
    final MappedTuple enriched = enrichedFactory.create();
    for (int i = 0; i < baseFactory.getKeyCount(); ++i) {
      enriched.tuple[i] = tuple.get(baseFactory.getKey(i));
    }
    return enriched;
  }

}
