package com.syvirel.fwk.ordering.impl;

import com.syvirel.fwk.ordering.IComparator;
import com.syvirel.fwk.types.impl.ExtendedPlugin;

public class ComparatorExtendedPlugin extends ExtendedPlugin<IComparator> {


    /**
     * Serial ID
     */
    private static final long serialVersionUID = 786432L;


    public ComparatorExtendedPlugin() {

        // Each key but "PATH" is its class's type constant, so it matches what getType()
        // returns. "PATH" is served by ToStringComparator, so Path values are ordered by their
        // string form.
        this.add(CustomComparator.type, "Custom order comparator", CustomComparator.class);
        this.add(NaturalOrderComparator.type, "Natural order comparator, general purpose", NaturalOrderComparator.class);
        this.add(ReverseOrderComparator.type, "Reverse order comparator", ReverseOrderComparator.class);
        this.add(StringComparator.type, "Comparator of strings", StringComparator.class);
        this.add(AlphabeticalComparator.type, "Alphabetical order comparator", AlphabeticalComparator.class);
        this.add(ToStringComparator.type, "Compares toString() representations of objects", ToStringComparator.class);
        this.add("PATH", "Compares java.nio.file.Path instances", ToStringComparator.class);

    }

}
