/*
 * Defines keyword symbols as shared constants, each wrapping a Normal lexeme built from the
 * keyword's text. Keyword equality and hashing both delegate to the wrapped lexeme, so two Keyword
 * objects are equal exactly when their Normal lexemes are equal. The constants live on the
 * interface, so every Symbol implementation can refer to them without qualification.
 */
package com.zenvoto.ecommon.db.sqlparser;

import com.zenvoto.ecommon.db.sqlparser.lexer.Lexeme.Normal;

public interface Symbol {
    public final static Keyword As = new Keyword(new Normal("As"));
    public final static Keyword By = new Keyword(new Normal("By"));
    public final static Keyword Cache = new Keyword(new Normal("Cache"));
    public final static Keyword Create = new Keyword(new Normal("Create"));
    public final static Keyword Cycle = new Keyword(new Normal("Cycle"));
    public final static Keyword Inherits = new Keyword(new Normal("Inherits"));
    public final static Keyword Increment = new Keyword(new Normal("Increment"));
    public final static Keyword Minvalue = new Keyword(new Normal("Minvalue"));
    public final static Keyword Maxvalue = new Keyword(new Normal("Maxvalue"));
    public final static Keyword No = new Keyword(new Normal("No"));
    public final static Keyword Oids = new Keyword(new Normal("Oids"));
    public final static Keyword Sequence = new Keyword(new Normal("Sequence"));
    public final static Keyword Start = new Keyword(new Normal("Start"));
    public final static Keyword Table = new Keyword(new Normal("Table"));
    public final static Keyword With = new Keyword(new Normal("With"));
    public final static Keyword Without = new Keyword(new Normal("Without"));

    public static class Keyword implements Symbol {
        private final Normal normal;

        public Keyword(Normal normal) {
            this.normal = normal;
        }

        public Normal getLexeme() {
            return normal;
        }

        @Override
        public String toString() {
            return normal.toString();
        }
        
        @Override
        public boolean equals(Object obj) {
            // A null argument or any other Symbol implementation fails the instanceof test and so
            // is never equal.
            if(obj instanceof Keyword) {
                Keyword other = (Keyword) obj;
                return normal.equals(other.normal);
            } else {
                return false;
            }
        }
        
        @Override
        public int hashCode() {
            // Uses the lexeme's hash, which matches equals, so keywords can serve as map keys.
            return normal.hashCode();
        }
    }
}
