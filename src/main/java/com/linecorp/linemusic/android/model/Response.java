/*
 * Server response envelope that holds a typed result, a ServerError and an etag. onPurchased sends
 * a purchase to the result: a result that observes purchases handles it itself, and any other
 * result is walked by reflection over its declared fields, and recursively over nested BaseModel
 * fields, so that matching purchasable items get marked.
 */
package com.linecorp.linemusic.android.model;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.app.PurchasableItemObserver;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.lang.reflect.Field;
import java.util.List;

public class Response<T> extends BaseModel implements PurchasableItemObserver {
    private static final long serialVersionUID = -2010941202888177668L;

    @Key
    public T result;

    @Key
    public ServerError error;

    public String etag;

    @Override
    public void onPurchased(PurchasableItem purchasableItem) {
        if (result instanceof PurchasableItemObserver) {
            ((PurchasableItemObserver) result).onPurchased(purchasableItem);
        } else {
            handlePurchaseEvent(result, purchasableItem);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handlePurchaseEvent(Object obj, PurchasableItem purchasableItem) {
        if (obj == null || purchasableItem == null) {
            return;
        }

        // getDeclaredFields returns only the fields declared by the object's own class, not
        // inherited ones.
        final Field[] fields = obj.getClass().getDeclaredFields();

        for (Field field : fields) {
            Object fieldValue = null;
            try {
                fieldValue = field.get(obj);

                if (fieldValue == null) {
                    continue;
                }
            } catch (IllegalAccessException e) {
                // If access fails, the value stays null and none of the branches below match, so
                // the field is skipped.
                JavaUtils.eat(e);
            }

            // Order matters: a direct PurchasableItem is marked, a PurchasableModel handles the
            // purchase itself, a non-empty list is treated as items only when its first element is
            // one, and any other BaseModel is walked again.
            if (fieldValue instanceof PurchasableItem) {
                ((PurchasableItem) fieldValue).markPurchasedIfMatched(purchasableItem);
            } else if (fieldValue instanceof PurchasableModel) {
                ((PurchasableModel) fieldValue).onPurchased(purchasableItem);
            } else if (fieldValue instanceof List
                    && !((List) fieldValue).isEmpty()
                    && ((List) fieldValue).get(0) instanceof PurchasableItem) {
                final List<PurchasableItem> purchasableItems = (List<PurchasableItem>) fieldValue;

                for (PurchasableItem item : purchasableItems) {
                    if (item == null) {
                        continue;
                    }

                    item.markPurchasedIfMatched(purchasableItem);
                }
            } else if (fieldValue instanceof BaseModel) {
                handlePurchaseEvent(fieldValue, purchasableItem);
            }
        }
    }
}
