/*
 * Hosts a ViewPager of ExposeFragment pages and keeps the pager, the options menu and other
 * screens in step through the EventBus. An exposeMode picks the page source: a loaded Result, the
 * FavItems list, or one Expose from quick search. setResult, setFromMerkzettel and setSingleExpose
 * set the mode after onCreateView has built the pager, and the adapter reads it whenever it is
 * refreshed. On each page change the fragment posts an ExposeSelectedEvent with the shown Item and
 * rebuilds the menu from that page's registered fragment. In single-pane result mode it may also
 * start an ItemLoader whose next page is appended to the shared result.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseExposeFragment;
import com.galrario.android.fewoapp.activities.GlobalApp;
import com.galrario.android.fewoapp.activities.search.ResultActivity;
import com.galrario.android.fewoapp.classes.FavItems;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.CloseExposeViewEvent;
import com.galrario.android.fewoapp.events.ExposeLoadedEvent;
import com.galrario.android.fewoapp.events.ExposeSelectedEvent;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.events.ResultArrivedEvent;
import com.galrario.android.fewoapp.events.ResultItemClickedEvent;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.Result;
import com.galrario.android.fewoapp.model.Search;
import com.galrario.android.fewoapp.network.ItemLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

public class ExposeHostFragment extends BaseExposeFragment implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    SectionsPagerAdapter adapter;
    FewoCallback fewoCallback;
    LoaderManager lm;
    Result result;
    Search search;
    exposeMode mode;
    Expose singleExpose;
    /**
     * True while a next-page loader runs; checkLoadMore starts no other load until onLoadFinished
     * clears it.
     */
    boolean loading = false;
    boolean fromMerkzettel = false;
    /**
     * Set when onCreateOptionsMenu found no registered fragment for the current page;
     * instantiateItem then rebuilds the menu once a page fragment exists.
     */
    boolean ocomHasFailed = false;

    /**
     * Kept from onAttach so the event handlers can invalidate the menu.
     */
    Activity act;

    /**
     * Menu item visibility depends on the current page's Expose being loaded, so the menu is
     * rebuilt once it arrives.
     */
    public void onEventMainThread(ExposeLoadedEvent e) {
        ActivityCompat.invalidateOptionsMenu(act);
    }

    public void onEventMainThread(FavsChangedEvent e) {
        if (mode == exposeMode.fromMerkzettel) {
            // When the last favourite is gone, the expose view is closed if
            // GlobalApp.exposeViewOpen is set; otherwise the hosting activity finishes.
            if (adapter.getCount() == 0)
                if (GlobalApp.exposeViewOpen) EventBus.getDefault().post(new CloseExposeViewEvent());
                else getActivity().finish();

            int old = viewPager.getCurrentItem();
            // The adapter does not override getItemPosition, so notifyDataSetChanged alone would
            // keep the old page fragments; a new adapter rebuilds every page from FavItems.
            adapter = new SectionsPagerAdapter(getFragmentManager());
            viewPager.setAdapter(adapter);

            int i;
            // An undo returns to the restored item's position; a removal steps back one page, e.g.
            // old 3 gives 2 and old 0 stays 0.
            if (e.isUndo()) i = e.getLastDeletedPos();
            else i = Math.max(0, old - 1);

            viewPager.setCurrentItem(i);
            // Posted explicitly so listeners learn which item is shown after the rebuild.
            postEvent(viewPager.getCurrentItem());

            adapter.notifyDataSetChanged();
        }
        ActivityCompat.invalidateOptionsMenu(act);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * If the position changes, onPageSelected then posts the selection and rebuilds the menu.
     */
    public void onEventMainThread(ResultItemClickedEvent e) {
        viewPager.setCurrentItem(e.getPosition());
    }

    public void onEventMainThread(ResultArrivedEvent e) {
        // Only the first result replaces the stored result and resets the pager to page 0. Later
        // results, such as the one FewoCallback posts with isFirst false, just refresh the page
        // count.
        if (e.isFirst()) {
            result = e.getResult();
            adapter = new SectionsPagerAdapter(getFragmentManager());
            viewPager.setAdapter(adapter);
            postEvent(0);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays registered until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewpager_w_pagertabstrip, null);

        fewoCallback = new FewoCallback();
        // Loader manager of the activity, used by checkLoadMore for next-page loads.
        lm = getActivity().getSupportLoaderManager();

        adapter = new SectionsPagerAdapter(getFragmentManager());
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // Posts nothing while result is null outside Merkzettel mode, since postEvent returns
        // early then.
        postEvent(viewPager.getCurrentItem());
        Log.d("RTZ", "OCV done");

        layout = v;
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // replace whatever items are already in the menu with the expose menu
        menu.clear();
        inflater.inflate(R.menu.menu_expose, menu);
        MenuItem fav = menu.findItem(R.id.menu_fav);
        MenuItem share = menu.findItem(R.id.menu_share);
        MenuItem contact = menu.findItem(R.id.menu_contact);
        MenuItem map = menu.findItem(R.id.menu_expose_map);
        MenuItem calendar = menu.findItem(R.id.menu_calendar);
        MenuItem call = menu.findItem(R.id.menu_call);

        // Menu contents come from the ExposeFragment registered for the current page. If none
        // exists yet, every item is hidden and ocomHasFailed lets instantiateItem rebuild the menu
        // later.
        if (adapter != null && viewPager != null && adapter.getRegisteredFragment(viewPager.getCurrentItem()) != null) {
            ocomHasFailed = false;
            Item item = ((ExposeFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem())).getItem();
            Expose expose = ((ExposeFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem())).getExpose();

            // Item or Expose not loaded yet: everything is hidden until ExposeLoadedEvent triggers
            // a rebuild.
            if (item == null || expose == null) {
                fav.setVisible(false);
                share.setVisible(false);
                contact.setVisible(false);
                map.setVisible(false);
                calendar.setVisible(false);
                call.setVisible(false);
            } else {
                // Star icon and title follow FavItems membership by guid.
                if (FavItems.contains(item.getGuid())) {
                    fav.setIcon(R.drawable.btn_star_checked);
                    fav.setTitle("Von Merkzettel entfernen");
                } else {
                    fav.setIcon(R.drawable.btn_star_unchecked);
                    fav.setTitle("Auf Merkzettel setzen");
                }
                // Call appears only with a non-blank offerer phone and hasPhone() true; a phone of
                // "  " trims to empty and hides it.
                if (expose.getOffererContact() != null && expose.getOffererContact().getPhone() != null && !expose.getOffererContact().getPhone().trim().equals("") && hasPhone()) {
                    call.setVisible(true);
                } else
                    call.setVisible(false);
            }
        } else {
            ocomHasFailed = true;
            fav.setVisible(false);
            share.setVisible(false);
            contact.setVisible(false);
            map.setVisible(false);
            calendar.setVisible(false);
            call.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mitem) {
        ExposeFragment expfr = (ExposeFragment) adapter.getRegisteredFragment(viewPager.getCurrentItem());
        // With no registered fragment or no item, every click is consumed and ignored, home
        // included.
        if (expfr == null) return true;

        Item item = expfr.getItem();
        Expose childExpose = expfr.getExpose();
        if (item == null)
            return true;

        switch (mitem.getItemId()) {
            case android.R.id.home:
                // When the expose view is open the activity is cast to ResultActivity to close it.
                if (GlobalApp.exposeViewOpen) ((ResultActivity) getActivity()).closeExposeView();
                else
                    getActivity().finish();
                return true;
            case R.id.menu_fav:
                // Toggles the favourite by guid; only adding shows the orange toast.
                if (FavItems.contains(item.getGuid())) FavItems.removeFav(item.getGuid());
                else {
                    FavItems.addFav(item);
                    Toast mzToast = Toast.makeText(act, "Auf Merkzettel gesetzt", Toast.LENGTH_SHORT);
                    mzToast.getView().setBackgroundDrawable(act.getResources().getDrawable(R.drawable.toast_frame_orange));
                    mzToast.show();
                }
                return true;
            case R.id.menu_expose_map:
                // The map only opens when Tools.getPlayServicesStatus returns SUCCESS. Any other value
                // goes to the Play Services error dialog with request code 3.
                if (Tools.getPlayServicesStatus(getActivity()) == ConnectionResult.SUCCESS) {
                    Intent intent = new Intent(getActivity(), ExposeMapActivity.class);
                    // ExposeMapActivity reads this serialized "item" extra.
                    intent.putExtra("item", item);
                    startActivity(intent);
                } else {
                    GooglePlayServicesUtil.getErrorDialog(Tools.getPlayServicesStatus(getActivity()), getActivity(), 3).show();
                }
                return true;
            case R.id.menu_calendar:
                Intent i = new Intent(getActivity(), CalendarActivity.class);
                // Quick search passes the single expose; other modes pass the current page's
                // expose.
                if (mode == exposeMode.fromQuickSearch)
                    i.putExtra("expose", singleExpose);
                else i.putExtra("expose", childExpose);
                startActivity(i);
                Tracker.preiseUndBelegung();
                return true;
            case R.id.menu_share:
                String guid = childExpose.getGuid();
                share(guid);
                return true;
            case R.id.menu_call:
                // ACTION_DIAL opens the dialler with the number filled in and does not place the
                // call. If starting it throws, an alert is shown instead. Tracker.telefon is
                // called in both cases.
                String number = PhoneNumberUtils.formatNumber(childExpose.getOffererContact().getPhone());
                String uri = "tel:" + number;
                Intent dialintent = new Intent(Intent.ACTION_DIAL);
                dialintent.setData(Uri.parse(uri));
                try {
                    startActivity(dialintent);
                } catch (Exception e) {
                    showAlert("Fehler", "Keine Telefonie-App gefunden");
                    e.printStackTrace();
                }
                Tracker.telefon();
                return true;
            case R.id.menu_contact:
                // Offers from an import partner open the partner's URL through startBrowser; all
                // others open the contact screen by guid.
                if (!childExpose.getIsImportPartner()) {
                    showContact(childExpose.getGuid());
                } else {
                    String url = childExpose.getImportPartnerUrl();
                    startBrowser(url, true);
                }
                return true;
            default:
                return super.onOptionsItemSelected(mitem);
        }
    }

    @Override
    public void onPageSelected(int pos) {
        // Rebuilds the menu for the new page, posts its item and checks whether to load more.
        ActivityCompat.invalidateOptionsMenu(act);
        postEvent(viewPager.getCurrentItem());
        checkLoadMore(pos);
    }

    private void checkLoadMore(int position) {
        // Loads more near the end of the loaded list. Example: 90 of 200 items loaded, 90 - 10 =
        // 80, so position 81 starts a load and 80 does not. Needs single pane, a mode other than
        // Merkzettel, no running load and fewer items than the total count.
        if (!GlobalApp.twoPane && mode != exposeMode.fromMerkzettel && result.getItems().size() - 10 < position && !loading && result.getItems().size() < result.getTotalCount()) {
            // FewoCallback.onCreateLoader builds the ItemLoader for the page after result's last
            // loaded page.
            lm.initLoader(Tools.giveId(), null, fewoCallback);
            loading = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Needs viewPager, so it only works after onCreateView. It switches to result mode and
     * rebuilds the adapter so pages come from the new result.
     */
    public void setResult(Result result) {
        mode = exposeMode.fromResult;
        this.result = result;
        adapter = new SectionsPagerAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        adapter.notifyDataSetChanged();
        viewPager.invalidate();
    }

    public void setFromMerkzettel() {
        // Only the mode and a refresh are needed here: getCount then returns FavItems.size().
        mode = exposeMode.fromMerkzettel;
        adapter.notifyDataSetChanged();
    }

    public void setSingleExpose(Expose expose) {
        singleExpose = expose;
        // getCount becomes 1 and the single page gets the whole expose.
        mode = exposeMode.fromQuickSearch;
        adapter.notifyDataSetChanged();
    }

    public void setInitialPosition(int pos) {
        viewPager.setCurrentItem(pos);
        // Posted explicitly so listeners get the selection even when no page-change callback
        // follows.
        postEvent(pos);
    }

    public void setPosition(int pos) {
        viewPager.setCurrentItem(pos);
        postEvent(pos);
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * posts the current item from the result or the merkzettel to the Event Bus
     */
    private void postEvent(int position) {
        Item i = null;
        // Outside Merkzettel mode nothing is posted without a result. With a result and a null
        // mode, the event carries a null item.
        if (result == null && mode != exposeMode.fromMerkzettel) return;
        if (mode == exposeMode.fromResult) {
            if (result == null || result.getItems() == null || result.getItems().isEmpty()) return;
            // position must lie inside the loaded items; an empty list posts nothing.
            i = result.getItems().get(position);
        }
        if (mode == exposeMode.fromMerkzettel) i = FavItems.getItem(position);
        // Quick search has no list, so an Item is built from the single expose.
        if (mode == exposeMode.fromQuickSearch && singleExpose != null) i = singleExpose.constructItem();

        ExposeSelectedEvent ese = new ExposeSelectedEvent(position, i);
        EventBus.getDefault().post(ese);
    }

    private class FewoCallback implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Example: with page 2 last loaded, the loader asks for page 3 of the same search.
            int nextPage = result.getLastLoadedPage() + 1;
            return new ItemLoader(getActivity(), search, nextPage, 90);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result nresult) {
            // Cleared before the null check so a failed load lets a later page change retry.
            loading = false;
            if (nresult == null) return;

            // Appends in place to the shared result, so existing positions stay valid and only the
            // count grows.
            result.addItems(nresult.getItems());
            result.setLastLoadedPage(nresult.getLastLoadedPage());

            // isFirst false makes this fragment's own handler refresh the count without resetting
            // the pager.
            EventBus.getDefault().post(new ResultArrivedEvent(search, result, false));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each live page position to its fragment so the menu and click code can reach the
         * current ExposeFragment.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // No mode yet means zero pages.
            int i = 0;
            if (mode != null) {
                if (mode == exposeMode.fromQuickSearch) i = 1;
                else if (mode == exposeMode.fromMerkzettel) i = FavItems.size();
                else if (result != null && result.getItems() != null)
                    i = result.getItems().size();
            }
            return i;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored from saved state without calling getItem, so
            // the fragment is recorded here as well. If menu building failed earlier, it is
            // rebuilt now that a page exists.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            if (ocomHasFailed) {
                ActivityCompat.invalidateOptionsMenu(getActivity());
                getActivity().supportInvalidateOptionsMenu();
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            ExposeFragment f = new ExposeFragment();
            Bundle b = new Bundle();
            // Result mode passes the item at this position, and quick search passes the whole
            // expose under "expose". Every other mode, null included, passes the FavItems item.
            if (mode == exposeMode.fromResult) b.putSerializable("item", result.getItems().get(position));
            else if (mode == exposeMode.fromQuickSearch) b.putSerializable("expose", singleExpose);
            else b.putSerializable("item", FavItems.getItem(position));
            f.setArguments(b);
            f.setRetainInstance(false);
            registeredFragments.put(position, f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed so getRegisteredFragment returns null for pages the pager no longer holds.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }


    }


    /**
     * Where the pager's pages come from; it drives getCount, getItem and postEvent.
     */
    public enum exposeMode {
        fromResult, fromQuickSearch, fromMerkzettel
    }
}
