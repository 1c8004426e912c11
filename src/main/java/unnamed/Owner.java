package unnamed;

import com.SmsBilling;

/**
 * One payment request of the prompt (GameMode.enter). Notifier reports the payment service's
 * answer through setCurrent: the item code when paid, -1 when not.
 */
public final class Owner {
    // purchases made through this request
    int count;
    private final Listener2 listener;

    public Owner(Listener2 listener) {
        this.listener = listener;
    }

    public final void request(int code, int bought) {
        Notifier notifier = new Notifier(this);
        notifier.answer(code, SmsBilling.pay(code, bought));
        notifier.flush();
    }

    final void setCurrent(int code) {
        if (code < 0) {
            this.listener.onCancel();
        } else {
            this.listener.onItemChanged(code);
            this.listener.onItemSelected(code);
        }
    }
}
