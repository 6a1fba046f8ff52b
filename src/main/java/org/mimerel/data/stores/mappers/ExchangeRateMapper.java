package org.mimerel.data.stores.mappers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.ExchangeRate;

/**
 * Turns one server rate row (a fiat code with the BTC and the gem price in it) into the local
 * rates from BTC and from gems to that code. A missing price gives no rate.
 */
public class ExchangeRateMapper {

    public Collection<ExchangeRate> transform(io.swagger.client.model.ExchangeRate exchangeRate) {
        List<ExchangeRate> rates = new ArrayList<>();
        String code = exchangeRate.getCurrencyCode();
        if (code != null) {
            if (exchangeRate.getBtcPrice() != null) {
                rates.add(new ExchangeRate(Currency.BTC.getName(), code, String.valueOf(exchangeRate.getBtcPrice())));
            }
            if (exchangeRate.getGemPrice() != null) {
                rates.add(new ExchangeRate(Currency.GEM.getName(), code, String.valueOf(exchangeRate.getGemPrice())));
            }
        }
        return rates;
    }
}
