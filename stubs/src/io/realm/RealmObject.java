// Stand-in for Realm's RealmObject, the base class of stored model classes. It has no fields, so
// the field-by-field copies the in-memory Realm makes hold only the model's own data.
package io.realm;

public abstract class RealmObject implements RealmModel {
    // The objects handed out are unmanaged copies, which Realm reports as valid.
    public boolean isValid() {
        return true;
    }
}
