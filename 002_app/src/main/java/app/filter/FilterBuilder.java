/*
 * Contract for chainable SQL condition parts that DefaultFilterBuilder joins with OR.
 */
package app.filter;

/**
 * A part of an SQL condition; builders are chained and their parts combined.
 */
public interface FilterBuilder {
    FilterBuilder addBuilder(FilterBuilder builder);

    /** The condition, or "" when this part adds none. */
    String build();
}
