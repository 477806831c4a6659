package com.galrario.android.fewoapp.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.MeineSuchen;
import com.galrario.android.fewoapp.classes.Reporter;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.database.DatabaseHelper;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.events.MeineSuchenChangedEvent;
import com.galrario.android.fewoapp.model.Contact;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Search;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * App-wide state: device type, saved contact, pane flags and the database helper. All of it is set
 * in onCreate before any activity runs.
 */
public class GlobalApp extends Application
{
	public static enum deviceType {s,n,l,xl}
	public static deviceType devType;
	public static Contact savedContact;

    public static boolean twoPane = false;

    public static boolean exposeViewOpen = false;
    static volatile boolean favDbInProgr = false;
    static volatile boolean ssDbInProgr = false;

	static DatabaseHelper dbh;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// firstRun is written as false on every start, not only the first.
		SharedPreferences sharedPref = getSharedPreferences("com.galrario", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("firstRun", false);
		editor.commit();

		Reporter.init(getApplicationContext());
        
        devType = Tools.getDeviceType(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        
        dbh = new DatabaseHelper(getApplicationContext());

        //Lade Favoriten in Singleton
        ArrayList<Item> items = dbh.getItems();
        FavItems.setFavs(items);

        //Lade meine Suchen in Singleton
        ArrayList<Search> searches = dbh.getSearches();
        MeineSuchen.setSearches(searches);

        //Lade gespeicherten Ansprechpartner
        savedContact = dbh.getContact();

        Tracker.init(this);
        Tracker.launchTrack();
    }

	/**
	 * Clears the database on the calling thread first, then the in-memory copies. Posting the
	 * events lets open screens refresh their lists. The emptied lists are saved once more, so a
	 * write still running lands before them, and a pending contact write is dropped.
	 */
	public static synchronized void deleteData()
	{
        dbh.deleteAll();

		savedContact = null;

        MeineSuchen.clear();
        MeineSuchen.setChanged(true);
        saveSs();
        EventBus.getDefault().post(new MeineSuchenChangedEvent());

        FavItems.clear();
        FavItems.setChanged(true);
        saveFavs();
        EventBus.getDefault().post(new FavsChangedEvent());
	}

    public static void saveContact(final Contact contact)
    {
        // Memory is updated first so readers see the new contact at once. The database write
        // happens later on a separate thread.
        GlobalApp.savedContact = contact;

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (GlobalApp.class) {
                    if (savedContact == contact) dbh.writeContact(contact);
                }
            }
        }).start();
    }

	/**
	 * At most one write thread runs at a time: the flag is checked and set under the favourites'
	 * lock. The changed flag is cleared before the copy is taken, so edits made during the write
	 * set it again and the worker starts another save.
	 */
	public static void saveFavs()
	{
        synchronized (FavItems.class) {
            if(!favDbInProgr)
            {
                favDbInProgr = true;
                FavItems.setChanged(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dbh.writeItems(FavItems.getFavsCopy());
                        favDbInProgr = false;
                        if(FavItems.isChanged()) //Falls Änderungen an den Favoriten gewesen sein sollen, bevor die DB geupdated wurde
                            saveFavs(); //Rekursiv, um die so geänderte Liste zu speichern
                    }
                }).start();
            }
        }
	}

    /**
     * Same single-writer scheme as saveFavs, applied to the saved searches under their lock.
     */
    public static void saveSs()
    {
        synchronized (MeineSuchen.class) {
            if(!ssDbInProgr)
            {
                ssDbInProgr = true;
                MeineSuchen.setChanged(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dbh.writeSearches(MeineSuchen.getSearchesCopy());
                        ssDbInProgr = false;
                        if(MeineSuchen.isChanged()) //Falls Änderungen an den Ss gewesen sein sollen, bevor die DB geupdated wurde
                            saveSs(); //Rekursiv, um die so geänderte Liste zu speichern
                    }
                }).start();
            }
        }
    }

}
