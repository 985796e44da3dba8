package c.b;

/** Test-only: flips the billing stand-in's package-private switch. */
public final class PaidSwitch {
    private PaidSwitch() {
    }

    public static void set(boolean paid) {
        BP.paid = paid;
    }
}
