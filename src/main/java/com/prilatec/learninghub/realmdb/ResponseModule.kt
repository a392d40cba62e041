/*
 * Groups the Realm model classes so configurations can register them together.
 */
package com.prilatec.learninghub.realmdb

import io.realm.annotations.RealmModule

@RealmModule(allClasses = true, library = true)
class ResponseModule
