/*
 * Describes an item with a name, a BigDecimal value and its currency.
 */
package org.mimerel;

import java.math.BigDecimal;

import org.mimerel.data.entities.Currency;

public interface IValuedItem {
    String getName();
    BigDecimal getValue();
    Currency getCurrency();
}
