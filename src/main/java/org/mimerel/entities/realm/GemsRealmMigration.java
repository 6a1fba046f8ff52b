/*
 * Upgrades the Realm schema step by step, from version 0 up to version 4. Each step runs when the
 * current version matches it and then increments the version, so the blocks fall through in order;
 * for example, a database at version 1 runs steps 1, 2 and 3 and returns 4. Every column is added
 * only if getIndexForProperty cannot find it, so a step that meets an existing column leaves that
 * column untouched. The returned number is the schema version after migration.
 */
package org.mimerel.entities.realm;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

import org.mimerel.util.LoggerImpl;

public class GemsRealmMigration implements RealmMigration {
    private static final String TAG = GemsRealmMigration.class.getSimpleName();

    @Override
    public long execute(Realm realm, long version) {

        // This step gives the inviter table an id primary key and a timestamp column, and makes
        // sure the GemUser columns exist, keyed by telegramId.
        if (version == 0) {
            // Migrate from version 0 to version 1
            Table inviterTable = realm.getTable(TelegramUserInviter.class);
            if (this.getIndexForProperty(inviterTable, "id") == -1) {
                inviterTable.addColumn(ColumnType.STRING, "id");
            }
            if (this.getIndexForProperty(inviterTable, "nextMinTimeToInviteTimestamp") == -1) {
                inviterTable.addColumn(ColumnType.INTEGER, "nextMinTimeToInviteTimestamp");
            }
            // The primary key and search index are set after the column checks because both need
            // the id column to exist. The index is looked up again because the column may have
            // just been added.
            inviterTable.setPrimaryKey("id");
            inviterTable.addSearchIndex(getIndexForProperty(inviterTable, "id"));

            Table gemsUserTable = realm.getTable(GemUser.class);
            if (this.getIndexForProperty(gemsUserTable, "telegramId") == -1) {
                gemsUserTable.addColumn(ColumnType.STRING, "telegramId");
            }

            if (this.getIndexForProperty(gemsUserTable, "gemsUserId") == -1) {
                gemsUserTable.addColumn(ColumnType.STRING, "gemsUserId");
            }

            if (this.getIndexForProperty(gemsUserTable, "username") == -1) {
                gemsUserTable.addColumn(ColumnType.STRING, "username");
            }

            if (this.getIndexForProperty(gemsUserTable, "telegramUsername") == -1) {
                gemsUserTable.addColumn(ColumnType.STRING, "telegramUsername");
            }

            gemsUserTable.setPrimaryKey("telegramId");
            gemsUserTable.addSearchIndex(getIndexForProperty(gemsUserTable, "telegramId"));

            // Incrementing here lets the next block run in the same call.
            version++;
        }

        // This step creates the Product columns with types that match the model fields, for
        // example the long price as INTEGER.
        if (version == 1) {
            // Migrate from version 1 to version 2
            Table productTable = realm.getTable(Product.class);

            if (this.getIndexForProperty(productTable, "id") == -1) {
                productTable.addColumn(ColumnType.STRING, "id");
            }
            productTable.setPrimaryKey("id");
            productTable.addSearchIndex(getIndexForProperty(productTable, "id"));

            if (this.getIndexForProperty(productTable, "id") == -1) {
                productTable.addColumn(ColumnType.STRING, "id");
            }

            if (this.getIndexForProperty(productTable, "name") == -1) {
                productTable.addColumn(ColumnType.STRING, "name");
            }

            if (this.getIndexForProperty(productTable, "iconURL") == -1) {
                productTable.addColumn(ColumnType.STRING, "iconURL");
            }

            if (this.getIndexForProperty(productTable, "description") == -1) {
                productTable.addColumn(ColumnType.STRING, "description");
            }

            if (this.getIndexForProperty(productTable, "price") == -1) {
                productTable.addColumn(ColumnType.INTEGER, "price");
            }

            if (this.getIndexForProperty(productTable, "bannerURL") == -1) {
                productTable.addColumn(ColumnType.STRING, "bannerURL");
            }

            if (this.getIndexForProperty(productTable, "tagline") == -1) {
                productTable.addColumn(ColumnType.STRING, "tagline");
            }

            if (this.getIndexForProperty(productTable, "termsAndConditions") == -1) {
                productTable.addColumn(ColumnType.STRING, "termsAndConditions");
            }

            version++;
        }

        if (version == 2) {
            // Migrate from version 2 to version 3
            LoggerImpl.info(TAG, "migarating %s", version);

            Table transactionDetailsTable = realm.getTable(TransactionDetails.class);

            if (this.getIndexForProperty(transactionDetailsTable, "productDetails") == -1) {
                // A link column must name its target table, so the Product table is passed here,
                // and productDetails then points at Product rows.
                transactionDetailsTable.addColumnLink(ColumnType.LINK, "productDetails", realm.getTable(Product.class));
            }

            if (this.getIndexForProperty(transactionDetailsTable, "couponCode") == -1) {
                transactionDetailsTable.addColumn(ColumnType.STRING, "couponCode");
            }

            Table productTable = realm.getTable(Product.class);

            if (this.getIndexForProperty(productTable, "type") == -1) {
                productTable.addColumn(ColumnType.STRING, "type");
            }

            if (this.getIndexForProperty(productTable, "code") == -1) {
                productTable.addColumn(ColumnType.STRING, "code");
            }

            version++;
        }

        // Version 3 to 4: adds the integer fee column to TransactionDetails.
        if (version == 3) {

            Table transactionDetailsTable = realm.getTable(TransactionDetails.class);

            if (this.getIndexForProperty(transactionDetailsTable, "fee") == -1) {
                transactionDetailsTable.addColumn(ColumnType.INTEGER, "fee");
            }

            version++;
        }

        // A version of 4 or higher matches no block and comes back unchanged.
        return version;
    }

    private long getIndexForProperty(Table table, String name) {
        // A linear scan of the column names returns the first matching position, or -1 when no
        // column has that name, which includes a table with no columns.
        long result = -1;
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals(name)) {
                result = i;
                break;
            }
        }

        return result;
    }
}
