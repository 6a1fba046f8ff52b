/*
 * Persists and queries whether a bonus, named by a type key, was issued.
 */
package org.mimerel.presentation.ui.bonus.strategy;

public interface IBonusStrategy {

    void setIssued(String typeName);

    boolean isIssued(String typeName);

    void setAvailable(String typeName);
}
