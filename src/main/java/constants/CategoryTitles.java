package constants;

/**
 * Category names and the status codes stored with each invitation.
 */
public abstract class CategoryTitles {

    /**
     * Category names by id: the name of category n is TITLES[n - 1].
     */
    public static final String[] TITLES = {
            "Wedding",
            "Engagement",
            "Birthday",
            "Wishes",
            "Anniversary",
            "Reception",
            "Other Events",
            "House Warming",
            "Baby Shower",
            "Naming Ceremony",
            "Thread Ceremony",
            "Mundan Ceremony",
            "Half Saree",
            "Baby Announcement",
            "Wedding Announcement"
    };

    /**
     * Order states as stored in the database.
     */
    public enum InvitationStatus {
        CREATED(0),
        PROCESSING(1),
        ON_HOLD_INTERNAL(3),
        FULFILLED(2),
        REJECTED(-1),
        ON_HOLD(5),
        REFUNDED(9);

        private final int value;

        InvitationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Payment states as stored in the database.
     */
    public enum PaymentStatus {
        NOT_PAID(0),
        PAID(1);

        private final int value;

        PaymentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
