// Stand-in for FirebaseStorage of com.google.firebase:firebase-storage, which no registry serves.
// The app only obtains the instance (SystemServicesModule.provideStorage); it never stores files.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }
}
