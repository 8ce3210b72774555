package org.calvoro.messenger;

public class ContactsController {

    private static final ContactsController Instance = new ContactsController();

    public static ContactsController getInstance(int num) {
        return Instance;
    }

    /**
     * The text sent when the user invites friends to the app.
     */
    public String getInviteText(int contacts) {
        return String.format(LocaleController.getString(R.string.InviteText), LocaleController.getString(R.string.AppName), "http://www.app.example");
    }
}
