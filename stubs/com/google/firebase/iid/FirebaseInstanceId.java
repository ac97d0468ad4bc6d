// Stand-in for Firebase's instance id (not served): c() gives a new random id each call.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
   public static FirebaseInstanceId getInstance() {
      return new FirebaseInstanceId();
   }

   public String c() {
      return UUID.randomUUID().toString();
   }
}
