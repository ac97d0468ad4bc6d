// Stand-in for Firebase's instance id (a cloud service: the served library needs a configured Firebase
// project): getId() gives a new random id each call.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
   public static FirebaseInstanceId getInstance() {
      return new FirebaseInstanceId();
   }

   /**
    * A new id on every call here, whereas the Firebase id stays the same for the app installation.
    */
   public String getId() {
      return UUID.randomUUID().toString();
   }
}
