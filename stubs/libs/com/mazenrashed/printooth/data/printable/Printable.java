// Stand-in for Printooth's Printable: one piece of a print job.
package com.mazenrashed.printooth.data.printable;

public interface Printable {

    /** The text this piece puts on paper. */
    String getText();
}
