// Stand-in for Realm's RealmModel: the type of the objects an in-memory Realm stores.
package io.realm;

public interface RealmModel {
}
