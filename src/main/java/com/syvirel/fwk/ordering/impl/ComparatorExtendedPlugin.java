package com.syvirel.fwk.ordering.impl;

import com.syvirel.fwk.ordering.IComparator;
import com.syvirel.fwk.types.impl.ExtendedPlugin;

public class ComparatorExtendedPlugin extends ExtendedPlugin<IComparator> {


    /**
     * Serial ID
     */
    private static final long serialVersionUID = 786432L;


    public ComparatorExtendedPlugin() {

        // The first two keys reuse each class's type constant, so they match what getType()
        // returns. The other keys are literals. "PATH" is served by ToStringComparator, so Path
        // values are ordered by their string form.
        this.add(CustomComparator.type, "Custom order comparator", CustomComparator.class);
        this.add(NaturalOrderComparator.type, "Natural order comparator, general purpose", NaturalOrderComparator.class);
        this.add("ReverseOrder", "Reverse order comparator", ReverseOrderComparator.class);
        this.add("STRING", "Comparator of strings", StringComparator.class);
        this.add("ALPHABETICAL", "Alphabetical order comparator", AlphabeticalComparator.class);
        this.add("ToString", "Compares toString() representations of objects", ToStringComparator.class);
        this.add("PATH", "Compares java.nio.file.Path instances", ToStringComparator.class);

    }

}
