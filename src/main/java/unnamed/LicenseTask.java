/*
 * Runnable that calls bbbb.a and then bbbb.b, each with the host's checker and listener.
 */
package unnamed;

import com.android.vending.licensing.bbbb;

class LicenseTask implements Runnable {

     final LicenseCallback host;

 LicenseTask(LicenseCallback host) {
         this.host = host;
     }

 @Override
 public void run() {
         bbbb.a(host.checker, host.listener);
        bbbb.b(host.checker, host.listener);
     }

 }
