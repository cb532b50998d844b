package app.concurrency;

public final class OneShot<T>  {
    public final T value;
    public boolean consumed;

    // Hands out the value only once; later calls return null.
    public final T take() {
        if (this.consumed) {
            return null;
        } else {
            this.consumed = true;
            return this.value;
        }
    }

    public OneShot(T obj) {
        super();
        this.value = obj;
    }
}
