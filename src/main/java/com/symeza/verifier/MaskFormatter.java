/*
 * Turns a mask pattern into a sequence of per-position character matchers and formats input text
 * against them. The constructor scans the pattern once. It maps each mask character to a matcher
 * subclass and any other character to a fixed literal. The static format method then walks those
 * matchers with a shared cursor, validating and normalizing each input character or filling gaps.
 * Each matcher reads its formatter's strict, placeholder, allowedChars and excludedChars through
 * the owner reference, so those fields must be set before format runs.
 */
package com.symeza.verifier;

import java.text.ParseException;
import java.util.ArrayList;

public final class MaskFormatter {
    private static final CharMatcher[] EMPTY_TOKENS = new CharMatcher[0];
    private String pattern;
    /**
     * Optional whitelist for non-literal positions, checked against the normalized char; null
     * means no restriction.
     */
    String allowedChars;
    /**
     * Optional blacklist, also checked after normalization; a char that is in both lists is
     * rejected.
     */
    String excludedChars;
    /**
     * Consulted by format only once the input has run out: the char at the same cursor index fills
     * the position before placeholder is used.
     */
    String fallbackText;
    private boolean pending = false;
    /**
     * When true, a literal position consumes one input char and that char must equal the literal.
     * When false, the literal is inserted and no input is consumed.
     */
    boolean strict = true;
    transient CharMatcher[] tokens = MaskFormatter.EMPTY_TOKENS;
    /**
     * Written for a non-literal position that has neither input nor a fallback char at the cursor
     * index.
     */
    char placeholder = ' ';

    public MaskFormatter() {
    }

    public MaskFormatter(final String mask) {
        this();
        this.pattern = mask;
        final String pattern = this.pattern;
        final ArrayList<CharMatcher> list = new ArrayList<>();
        if (pattern != null) {
            for (int length = pattern.length(), index = 0; index < length; ++index) {
                char ch = pattern.charAt(index);
                switch (ch) {
                    default:
                        list.add(new LiteralMatcher(ch));
                        break;
                    // Escape: the next pattern character becomes a literal even if it would
                    // otherwise select a matcher; an escape as the last pattern character adds
                    // nothing.
                    case 39:
                        ++index;
                        if (index < length) {
                            ch = pattern.charAt(index);
                            list.add(new LiteralMatcher(ch));
                            break;
                        }
                        break;
                    case 35:
                        list.add(new DigitMatcher());
                        break;
                    case 65:
                        list.add(new AlphanumericMatcher());
                        break;
                    case 42:
                        list.add(new CharMatcher());
                        break;
                    case 72:
                        list.add(new HexMatcher());
                        break;
                    case 63:
                        list.add(new LetterMatcher());
                        break;
                    case 85:
                        list.add(new UpperCaseMatcher());
                        break;
                    case 76:
                        list.add(new LowerCaseMatcher());
                        break;
                }
            }
        }
        // A null or empty pattern leaves tokens as the shared zero-length array, so format appends
        // nothing.
        if (list.size() == 0) {
            this.tokens = MaskFormatter.EMPTY_TOKENS;
        } else {
            list.toArray(this.tokens = new CharMatcher[list.size()]);
        }
    }

    /**
     * position is a one-element array used as an in/out cursor into input. It advances once per
     * non-literal matcher and, in strict mode, once per literal, even past the end of input.
     * Example in non-strict mode with tokens digit, literal '-', digit: input "12" yields "1-2"
     * and leaves position at 2, while input "1x" throws with offset 1.
     */
    static void format(final StringBuilder sb, final String input, final int[] position, final String fallback, final CharMatcher[] matchers) throws ParseException {
        for (final CharMatcher charMatcher : matchers) {
            int hasInput;
            if (position[0] < input.length()) {
                hasInput = 1;
            } else {
                hasInput = 0;
            }
            final char ch;
            if (hasInput != 0) {
                ch = input.charAt(position[0]);
            } else {
                ch = '\0';
            }
            if (charMatcher.isLiteral()) {
                sb.append(charMatcher.normalize(ch));
                if (charMatcher.owner.strict) {
                    // A mismatch throws only while input remains; past the end the literal is
                    // still appended and the cursor still moves.
                    if (hasInput != 0 && ch != charMatcher.normalize(ch)) {
                        throw new ParseException("Invalid character: " + ch, position[0]);
                    }
                    ++position[0];
                }
            } else if (position[0] >= input.length()) {
                if (fallback != null && position[0] < fallback.length()) {
                    sb.append(fallback.charAt(position[0]));
                } else {
                    sb.append(charMatcher.owner.placeholder);
                }
                ++position[0];
            } else {
                // The error offset is the input index of the rejected char, so a caller can drop
                // exactly that char and retry.
                if (!charMatcher.accepts(ch)) {
                    throw new ParseException("Invalid character: " + ch, position[0]);
                }
                sb.append(charMatcher.normalize(ch));
                ++position[0];
            }
        }
    }

    private final class LiteralMatcher extends CharMatcher {
        private char literal;

        public LiteralMatcher(final char ch) {
            super();
            this.literal = ch;
        }

        @Override
        public final boolean isLiteral() {
            return true;
        }

        @Override
        public final char normalize(final char c) {
            return this.literal;
        }
    }

    private final class HexMatcher extends CharMatcher {
        @Override
        public final boolean accepts(final char c) {
            // Accepts 0-9 and a-f in either case. super.accepts then checks the lists against the
            // upper-cased form from normalize, so allowedChars "ABC" admits 'a'.
            return (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9' || c == 'a' || c == 'A' || c == 'b' || c == 'B' || c == 'c' || c == 'C' || c == 'd' || c == 'D' || c == 'e' || c == 'E' || c == 'f' || c == 'F') && super.accepts(c);
        }

        @Override
        public final char normalize(final char c) {
            if (!Character.isDigit(c)) {
                return Character.toUpperCase(c);
            }
            return c;
        }
    }

    private final class UpperCaseMatcher extends CharMatcher {
        @Override
        public final boolean accepts(final char c) {
            return Character.isLetter(c) && super.accepts(c);
        }

        @Override
        public final char normalize(final char c) {
            return Character.toUpperCase(c);
        }
    }

    private final class LowerCaseMatcher extends CharMatcher {
        @Override
        public final boolean accepts(final char c) {
            return Character.isLetter(c) && super.accepts(c);
        }

        @Override
        public final char normalize(final char c) {
            return Character.toLowerCase(c);
        }
    }

    private final class LetterMatcher extends CharMatcher {
        @Override
        public final boolean accepts(final char c) {
            return Character.isLetter(c) && super.accepts(c);
        }
    }

    private final class DigitMatcher extends CharMatcher {
        @Override
        public final boolean accepts(final char c) {
            return Character.isDigit(c) && super.accepts(c);
        }
    }

    private final class AlphanumericMatcher extends CharMatcher {
        @Override
        public final boolean accepts(final char c) {
            return Character.isLetterOrDigit(c) && super.accepts(c);
        }
    }

    class CharMatcher {
        /**
         * Lets the static format read strict and placeholder from the formatter that built this
         * matcher.
         */
        final MaskFormatter owner = MaskFormatter.this;

        public boolean isLiteral() {
            return false;
        }

        /**
         * normalize is dispatched to the subclass, so the allowed and excluded lists see the
         * converted char; for a literal this reduces to c equalling the literal.
         */
        public boolean accepts(final char c) {
            boolean b = true;
            if (this.isLiteral()) {
                if (this.normalize(c) != c) {
                    b = false;
                }
            } else {
                final char normalize = this.normalize(c);
                if ((MaskFormatter.this.allowedChars != null && MaskFormatter.this.allowedChars.indexOf(normalize) == -1) || (MaskFormatter.this.excludedChars != null && MaskFormatter.this.excludedChars.indexOf(normalize) != -1)) {
                    b = false;
                }
            }
            return b;
        }

        public char normalize(final char c) {
            return c;
        }
    }
}
