/*
 * Declares the accessors an amount block's attributes expose: a photo as either a Uri or a
 * drawable resource id, a username, a currency, and the minimum and maximum transaction values as
 * BigDecimal pairs of getters and setters.
 */
package org.galrotor.attributes.interfaces;

import android.net.Uri;

import java.math.BigDecimal;

import org.galrotor.Currency;
import org.galrotor.attributes.Attributes;

public interface AmountBlockAttributes extends Attributes {

    public Uri getPhotoUri();

    public void setPhotoUri(final Uri photoUri);

    public int getPhotoResourceId();

    public void setPhotoResourceId(final int photoResId);

    public String getUsername();

    public void setUsername(final String username);

    public BigDecimal getMinTransactionValue();

    public void setMinTransactionValue(final BigDecimal value);

    public Currency getCurrency();

    public void setCurrency(final Currency currency);

    public BigDecimal getMaxTransactionValue();

    public void setMaxTransactionValue(final BigDecimal value);
}
