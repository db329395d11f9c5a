/*
 * Runnable that carries one license response, with its code, data and signature, to the callback's
 * listener. It acts only when that listener is in the collection bbbb.b returns for the callback's
 * checker. It then cancels the callback's timeout, passes the response to verify, and finally
 * calls bbbb.b with the checker and listener.
 */
package unnamed;

import com.android.vending.licensing.bbbb;

class LicenseCheckTask
implements Runnable
{
  final LicenseCallback callback;
  private final int resultCode;
  private final String resultData;
  private final String resultSignature;

  LicenseCheckTask(LicenseCallback callback, int resultCode, String resultData, String resultSignature)
  {
    this.callback = callback;
    this.resultCode = resultCode;
    this.resultData = resultData;
    this.resultSignature = resultSignature;
  }

  @Override
  public void run() {
    // Only handle the result while this check is still pending.
    if (bbbb.b(this.callback.checker).contains(this.callback.listener))
    {
      this.callback.cancelTimeout();
      this.callback.listener.verify(150900, bbbb.c(this.callback.checker), this.resultCode, this.resultData, this.resultSignature);
      bbbb.b(this.callback.checker, this.callback.listener);
    }
  }
}
