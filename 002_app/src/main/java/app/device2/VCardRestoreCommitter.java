/*
 * Turns parsed contact entries into content-provider operations and commits them to the contacts
 * provider in batches. onEntryCreated appends each entry's operations to a shared batch and
 * flushes it once it holds 480 operations; onEnd flushes whatever remains. When a commit yields no
 * uri, retryAll rebuilds and applies each entry collected since the last flush as its own batch.
 * onEnd sets both the batch and the entry list to null, so no entries may arrive after it.
 */
package app.device2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

import app.log.Logger2;
import app.util3.EmptyChecks;
import app.vcard.ContactEntry;
import app.vcard.EntryHandler;

/** 
 * convert the vCard data to <code>ContentResolver</code> legal data.
 */
public class VCardRestoreCommitter implements EntryHandler {
    public final ContentResolver resolver;
    /**
     * Starts null; the first buildOperations call is relied on to supply the list.
     */
    public ArrayList<ContentProviderOperation> batch;

    /** for retry*/
    public ArrayList<ContactEntry> entries = new ArrayList<ContactEntry>();

    public VCardRestoreCommitter(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onStart() {
        // do nothing
    }

    /** commit data to resolver*/
    @Override
    public void onEnd() {
        // An empty or never-created batch skips the commit, so no retry runs either.
        if(!EmptyChecks.isCollectionEmpty(batch)) {
            Uri uri = applyBatch(batch);
            if(uri == null) { // retry
                retryAll();
            }
        }
        // clear batch & entries
        batch = null;
        entries = null;
    }

    @Override
    public void onEntryCreated(ContactEntry vcardEntry) {
        if(vcardEntry == null) {
            Logger2.e("RestoreVCardEntryCommitter", "onEntryCreated : vcardEntry is null"); return;
        }
        entries.add(vcardEntry); // for retry
        
        batch = vcardEntry.buildOperations(batch);
        
        // commit once the batch reaches 480 operations
        if(batch != null && batch.size() >= 480) {
            // A null uri covers both a thrown exception and an empty result array, and either one
            // triggers the per-entry retry.
            Uri uri = applyBatch(batch);
            if(uri == null) retryAll();
            // Clearing here also matters after a retry, because retryAll leaves the last entry's
            // operations in the batch.
            batch.clear();
            
            // Entries are dropped together with their batch, so a later retry only replays entries
            // that have not been flushed yet.
            entries.clear(); // for retry
        }
    }

    /** return null if commit fail*/
    public final Uri applyBatch(ArrayList<ContentProviderOperation> list) {
        ContentProviderResult[] results = null;
        try {
            results = resolver.applyBatch("com.android.contacts", list);
        } catch (RemoteException e) {
            Logger2.e("RestoreVCardEntryCommitter", "RemoteException happen");
        } catch (OperationApplicationException e) {
            Logger2.e("RestoreVCardEntryCommitter", "OperationApplicationException happen");
        } catch (SQLException e) {
            Logger2.e("RestoreVCardEntryCommitter", "sql execute err");
        } catch (Exception e) {
            Logger2.e("RestoreVCardEntryCommitter", "execute err");
        }
        
        // Only the first result is checked, so a batch counts as committed whenever its first
        // result exists.
        if(results != null && results.length != 0 && results[0] != null){
            return results[0].uri;
        }else{
            return null;
        }
    }

    /** do retry*/
    public final void retryAll(){
        Logger2.i("RestoreVCardEntryCommitter", "start retry");
        if(EmptyChecks.isCollectionEmpty(entries)) {
            Logger2.i("RestoreVCardEntryCommitter", "mVcardEntryList is null or empty"); return;
        }
        
        Uri uri = null;
        for (ContactEntry entry : entries) {
            batch.clear(); // reuse batch
            // Each entry gets its own batch, so one failing entry does not take the others with
            // it; failures are only logged.
            batch = entry.buildOperations(batch);
            
            uri = applyBatch(batch);
            if(uri == null) {
                Logger2.i("RestoreVCardEntryCommitter", "retry fail");
            }
        }
        
    }
}
