/*
 * Stores Item, Search and Contact objects in one SQLite database through ORMLite. onCreate builds
 * the three tables, and onUpgrade drops all three and rebuilds them, so any version bump erases
 * stored data. The DAOs are created on first use and cached. The write methods replace the whole
 * content of their table, and the read methods return an empty list or null when the table is
 * missing. An SQLException is logged and never passed to the caller.
 */
package com.galrario.android.fewoapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.model.Contact;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Search;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private final static String DATABASE_NAME = "fewoapp.db";
	/**
	 * Raising this number makes the open helper call onUpgrade, which deletes every saved item,
	 * search and contact.
	 */
	private final static int DATABASE_VERSION = 6;
	
	private Dao<Item,Integer> itemDao;
	private Dao<Search,Integer> searchesDao;
	private Dao<Contact,Integer> contactDao;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource) {
		try {
			// Tabelle erstellen
			TableUtils.createTable(connectionSource, Item.class);
			TableUtils.createTable(connectionSource, Search.class);
			TableUtils.createTable(connectionSource, Contact.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Tabelle löschen
			TableUtils.dropTable(connectionSource, Item.class, true);
			TableUtils.dropTable(connectionSource, Search.class, true);
			TableUtils.dropTable(connectionSource, Contact.class, true);
			// This runs only if all three drops succeed. A failed drop skips the rebuild and is
			// just logged.
			onCreate(sqLiteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
		}
	}
	
	/**
	 * getDao is called once per helper instance, and later calls return the cached DAO. The same
	 * pattern holds for the two getters below.
	 */
	public Dao<Item,Integer> getItemDao() throws SQLException {
		if(itemDao == null) {
			itemDao = getDao(Item.class);
		}
		return itemDao;
	}
	public Dao<Search,Integer> getSearchesDao() throws SQLException {
		if(searchesDao == null) {
			searchesDao = getDao(Search.class);
		} 
		return searchesDao;
	}
	public Dao<Contact,Integer> getContactDao() throws SQLException {
		if(contactDao == null) {
			contactDao = getDao(Contact.class);
		}
		return contactDao;
	}

	/**
	 * Removes rows but keeps the tables, and skips any table that does not exist. An exception
	 * stops the method, so the tables after the failing one are not cleared.
	 */
	public void deleteAll() {
		try {
			if ( getItemDao().isTableExists() ) {
				TableUtils.clearTable(connectionSource, Item.class);
			}
			if( getSearchesDao().isTableExists() ) {
				TableUtils.clearTable(connectionSource, Search.class);
			}
			if ( getContactDao().isTableExists() ) {
				TableUtils.clearTable(connectionSource, Contact.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d("ORM", e.toString());
		}
	}

	/**
	 * Clearing first means items left out of the list are removed. No transaction is used, so a
	 * failure partway through leaves only the items written so far.
	 */
	public void writeItems(List<Item> items) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Item.class);
			TableUtils.clearTable(connectionSource, Item.class);
			for( Item i : items) {
				getItemDao().createOrUpdate(i);
			}
		} catch (SQLException e) {
			Log.e("ORM", e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Copies the query result into a new ArrayList, which stays empty if the table does not exist
	 * or the query fails.
	 */
	public ArrayList<Item> getItems() {
		ArrayList<Item> items = new ArrayList<Item>();
		try {
			if( getItemDao().isTableExists() ) {
				List<Item> l = getItemDao().queryForAll();
				for(Item i : l ) {
					items.add(i);
				}
			}
		} catch (SQLException e) {
			Log.e("ORM", e.toString());
			e.printStackTrace();
		}
		return items;
	}

	public void writeSearches(List<Search> searches) {

		try {
			TableUtils.createTableIfNotExists(connectionSource, Search.class);
			TableUtils.clearTable(connectionSource, Search.class);
			
			for( Search s : searches) {
				getSearchesDao().createOrUpdate(s);
			}
		} catch (SQLException e) {
			Log.e("ORM", e.toString());
			e.printStackTrace();
		}

	}

	public ArrayList<Search> getSearches() {
		ArrayList<Search> searches = new ArrayList<Search>();
		try {
			if( getSearchesDao().isTableExists() ) {
				List<Search> l = getSearchesDao().queryForAll();
				for(Search s : l ) {
					searches.add(s);
				}
			}
		} catch (SQLException e) {
			Log.e("ORM", e.toString());
			e.printStackTrace();
		}
		return searches;
	}
	
	/**
	 * The table is cleared before each write, so at most one contact row is kept.
	 */
	public void writeContact(Contact contact) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Contact.class);
			TableUtils.clearTable(connectionSource, Contact.class);
			getContactDao().createOrUpdate(contact);
		} catch (SQLException e) {
			Log.e("ORM", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first stored row, or null when the table is missing, empty or cannot be read.
	 */
	public Contact getContact() {
		Contact contact = null;
		try {
			if( getContactDao().isTableExists() ) {
				List<Contact> l = getContactDao().queryForAll();
				if( l != null && l.size() > 0 ) {
					contact = l.get(0);
				}
			}
		} catch (SQLException e) {
			Log.e("ORM", e.toString());
			e.printStackTrace();
		}
		return contact;
	}

}
