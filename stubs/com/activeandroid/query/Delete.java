// Stand-in for ActiveAndroid (com.activeandroid.query): starts a DELETE on a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
