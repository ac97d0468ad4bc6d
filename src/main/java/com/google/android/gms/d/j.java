package com.google.android.gms.d;

final class j implements Runnable {
   private k b;
   private e a;

   j(k source, e task) {
      this.b = source;
      this.a = task;
   }

   public final void run() {
      // Reads and calls b.b only while holding the b.a lock, and skips the call when it is null.
      synchronized(this.b.a) {
         if(this.b.b != null) {
            this.b.b.a();
         }
      }
   }
}
