// Stand-in for ActiveAndroid (com.activeandroid.query): starts a SELECT * on a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
