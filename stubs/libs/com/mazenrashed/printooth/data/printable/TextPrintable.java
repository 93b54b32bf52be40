// Stand-in for Printooth's TextPrintable: a line of text, with blank lines after it.
package com.mazenrashed.printooth.data.printable;

/**
 * getText yields the text followed by newLinesAfter '\n' characters, as plain text rather than the
 * printer command bytes Printooth sends.
 */
public class TextPrintable implements Printable {

    private final String text;
    private final int newLinesAfter;

    private TextPrintable(String text, int newLinesAfter) {
        this.text = text;
        this.newLinesAfter = newLinesAfter;
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < newLinesAfter; i++) sb.append('\n');
        return sb.toString();
    }

    public static class Builder {
        private String text = "";
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setNewLinesAfter(int lines) {
            newLinesAfter = lines;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(text, newLinesAfter);
        }
    }
}
