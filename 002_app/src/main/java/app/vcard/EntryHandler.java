/*
 * Only declares the callbacks; parsed contacts arrive one by one through onEntryCreated.
 */
package app.vcard;

/**
 * Receives the contacts a vCard parser reads, one entry per BEGIN:VCARD ... END:VCARD.
 */
public interface EntryHandler {
    void onStart();

    void onEntryCreated(ContactEntry entry);

    void onEnd();
}
