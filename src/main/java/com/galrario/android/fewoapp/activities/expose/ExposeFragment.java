/*
 * Shows the detail page for one holiday-rental listing (an Expose) inside a fragment and fills it
 * either from an Expose passed in the arguments or from one fetched through a LoaderManager
 * loader. When the arguments carry an Expose, onViewCreated renders it at once; otherwise it
 * starts an ExposeLoader, whose result comes back through ExposeCallback into handleCallback. Both
 * paths feed populateViews, which builds the text sections, and loadImages, which fills a
 * horizontal gallery whose pending image loads are cancelled in onDestroyView. onCreateView must
 * run first because it looks up every view, reads the arguments and registers with EventBus, which
 * onDestroyView undoes.
 */
package com.galrario.android.fewoapp.activities.expose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseExposeFragment;
import com.galrario.android.fewoapp.activities.gallery.GalleryActivity;
import com.galrario.android.fewoapp.classes.Log;
import com.galrario.android.fewoapp.classes.Settings;
import com.galrario.android.fewoapp.classes.Tools;
import com.galrario.android.fewoapp.classes.Tracker;
import com.galrario.android.fewoapp.events.ExposeLoadedEvent;
import com.galrario.android.fewoapp.events.FavsChangedEvent;
import com.galrario.android.fewoapp.model.AbsEquipmant;
import com.galrario.android.fewoapp.model.Expose;
import com.galrario.android.fewoapp.model.Image;
import com.galrario.android.fewoapp.model.Item;
import com.galrario.android.fewoapp.model.StarCertification;
import com.galrario.android.fewoapp.network.ExposeLoader;
import com.galrario.android.fewoapp.uielements.ExpandableTextView;
import com.galrario.android.fewoapp.uielements.RecyclingImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExposeFragment extends BaseExposeFragment {
    /**
     * Section containers from fragment_expose; populateViews hides a container with GONE when its
     * source text is blank, so it takes up no space.
     */
    ViewGroup objektbeschreibung, ausstattungsbeschreibung;
    View ausstattungsInclude;
    View contentRoot;
    HorizontalScrollView gallery;
    LinearLayout scrollLayout, anbieterinfo, ausstattungLeft, ausstattungRight, anschrift, meals;
    ImageLoader imageLoader;
    TextView testdesc;
    ExposeCallback exposeCallback;
    TableLayout kurzinfoTable;
    ExpandableTextView description;
    LoaderManager lm;
    Button calendar, contact, contact2;
    /**
     * Gallery image views whose loads are still with the ImageLoader, so onDestroyView can cancel
     * them. Only the numbered listing images are added here, not the certification views.
     */
    ArrayList<RecyclingImageView> runningImageTasks = new ArrayList<>();
    TextView title, location, price;
    private Expose expose;
    private Item item;
    /**
     * Count of gallery images that finished loading in the current loadImages run; when it reaches
     * 10 the "more" tile appears.
     */
    int totalImgsLoaded = 0;

    View galleryline;
    /**
     * Id of the loader that is running; it stays 0 when the Expose came from the arguments and no
     * loader was started.
     */
    int loaderId = 0;
    /**
     * Set once the view has been reported to the Tracker, so that setUserVisibleHint does not
     * report the same Expose again.
     */
    boolean isTracked = false;
    boolean mVisible = false;
    /**
     * EventBus calls this on the main thread when favourites change; invalidating the options menu
     * rebuilds it so its favourite state matches. The null check covers events that arrive while
     * the fragment is detached.
     */
    public void onEventMainThread(FavsChangedEvent e)
    {
        if (getActivity() != null) {
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // lm is the activity's loader manager and outlives this fragment, so the loader is
        // destroyed by id here. If the Expose came from the arguments this destroys id 0.
        lm.destroyLoader(loaderId);
        lm = null;
        exposeCallback = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.getDefault().register(this);

        // Inflated without a parent; the returned view is also stored in the base-class field
        // layout.
        View v = inflater.inflate(R.layout.fragment_expose, null);
        layout = v;
        contentRoot = v.findViewById(R.id.contentroot);
        // Kept invisible until content has been filled in; fadeIn later reveals it.
        contentRoot.setVisibility(View.INVISIBLE);
        description = (ExpandableTextView) v.findViewById(R.id.exptxt);
        title = (TextView) v.findViewById(R.id.title);
        location = (TextView) v.findViewById(R.id.location);
        price = (TextView) v.findViewById(R.id.price);
        kurzinfoTable = (TableLayout) v.findViewById(R.id.onetable);
        gallery = (HorizontalScrollView) v.findViewById(R.id.gallery);
        galleryline = v.findViewById(R.id.galleryline);
        scrollLayout = (LinearLayout) v.findViewById(R.id.scrollLayout);
        objektbeschreibung = (ViewGroup) v.findViewById(R.id.objektbeschreibung);
        ausstattungsbeschreibung = (ViewGroup) v.findViewById(R.id.ausstattungsbeschreibung);
        ausstattungLeft = (LinearLayout) v.findViewById(R.id.austattung_left);
        ausstattungRight = (LinearLayout) v.findViewById(R.id.austattung_right);
        anbieterinfo = (LinearLayout) v.findViewById(R.id.anbieter);
        anschrift = (LinearLayout) v.findViewById(R.id.anschrift);
        meals = (LinearLayout) v.findViewById(R.id.meals);
        calendar = (Button) v.findViewById(R.id.calendar);
        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CalendarActivity.class);
                // The calendar screen gets the whole Expose, so this click assumes loading has
                // finished and expose is set.
                i.putExtra("expose", expose);
                startActivity(i);
                Tracker.preiseUndBelegung();
            }
        });
        ausstattungsInclude = v.findViewById(R.id.ausstattungsinclude);
        contact = (Button) v.findViewById(R.id.contact);
        contact2 = (Button) v.findViewById(R.id.contact2);
        // getArguments must be non-null here: both "item" and "expose" are read from it. Either
        // may be absent, which onViewCreated checks for expose.
        item = (Item) getArguments().getSerializable("item");
        exposeCallback = new ExposeCallback();
        imageLoader = ImageLoader.getInstance();
        lm = getActivity().getSupportLoaderManager();
        expose = (Expose) getArguments().getSerializable("expose");


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a preloaded Expose the page is built at once and the tracking event is sent
        // immediately. Without one a loader is started and the result goes to handleCallback.
        if (expose != null) {

            Tracker.exposeViewValid(expose);
            isTracked = true;

            // The Item is always rebuilt from the Expose here, replacing any Item from the
            // arguments, so getItem matches what is shown.
            item = expose.constructItem();

            populateViews();
            loadImages();


            fadeIn(contentRoot, Settings.FADEIN_TIME);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            getActivity().supportInvalidateOptionsMenu();



        } else {
            // A fresh id is used so that this fragment's loader does not pick up another loader's
            // cached result in the activity-wide LoaderManager.
            loaderId = Tools.giveId();
            lm.initLoader(loaderId, null, exposeCallback);
            showLoading();
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels downloads that would otherwise write into views that are being discarded.
        for (ImageView iv : runningImageTasks) {
            imageLoader.cancelDisplayTask(iv);
            Log.d("IMG", "Cancelling: " + iv.toString());
        }
        runningImageTasks.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bridges LoaderManager to this fragment: creates an ExposeLoader for the current item's
     * online id and passes every result, including null, to handleCallback. onLoaderReset has no
     * cleanup because nothing from the loader is held apart from the Expose itself.
     */
    private class ExposeCallback implements LoaderManager.LoaderCallbacks<Expose> {
        @Override
        public void onLoadFinished(Loader<Expose> loader, Expose result) {

            handleCallback(result);
        }

        @Override
        public Loader<Expose> onCreateLoader(int id, Bundle args) {
            // Returns no loader when the fragment is detached or has no Item, since the online id
            // comes from item.
            return getActivity() != null && item != null ? new ExposeLoader(getActivity(), item.getOnlineId()) : null;

        }

        @Override
        public void onLoaderReset(Loader<Expose> loader) {

        }
    }

    /**
     * Called by paging containers when this page becomes visible or hidden. The first time it
     * becomes visible with a loaded Expose that was not yet tracked, the view is reported.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mVisible = isVisibleToUser;
        if (isVisibleToUser && (!isTracked && expose != null)) {
            Tracker.exposeViewValid(expose);
            isTracked = true;
        }
    }

    public Expose getExpose() {
        return expose;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * Fills every text section from expose. Child views are appended to the containers and not
     * replaced, so each call adds more rows. expose must be non-null.
     */
    private void populateViews() {
        title.setText(expose.getTitle());
        // Joins only the non-empty address parts, each followed by ", " except the country; zip
        // "12345", city "Berlin" and country "Deutschland" give "12345, Berlin, Deutschland".
        String loc = "";

        if (!expose.getAddress().getZip().equals(""))
            loc += (expose.getAddress().getZip() + ", ");
        if (!expose.getAddress().getCity().equals(""))
            loc += (expose.getAddress().getCity() + ", ");
        if (!expose.getAddress().getCountry().equals(""))
            loc += (expose.getAddress().getCountry());
        location.setText(loc);

        price.setText("Preis: " + expose.getPrice().getPriceText() + " " + expose.getPrice().getPaymentIntervalShort());


        addToTable("Unterkunftsart:", expose.getTypeName(), kurzinfoTable);
        addToTable("Belegung:", expose.getPersonsText(), kurzinfoTable);
        // Room, bedroom and bathroom counts of 0 are left out of the table. Type, occupancy and
        // online id always get a row.
        if (expose.getRooms() != 0)
            addToTable("Zimmer gesamt:", expose.getRooms() + "", kurzinfoTable);
        if (expose.getBedrooms() != 0)
            addToTable("Anzahl Schlafzimmer:", expose.getBedrooms() + "", kurzinfoTable);
        if (expose.getBathrooms() != 0)
            addToTable("Anzahl Badezimmer:", expose.getBathrooms() + "", kurzinfoTable);
        addToTable("Online ID:", expose.getOnlineId() + "", kurzinfoTable);

        //ObjectDesc
        String maindesc = Tools.filterText(expose.getMainDescription().getText());
        if (maindesc.trim().equals("")) {
            objektbeschreibung.setVisibility(View.GONE);
        } else {
            description.setText(maindesc);
        }


        //CommonDesc
        String commondesc = Tools.filterText(expose.getCommonDescription().getText());
        if (commondesc.trim().equals("")) {
            ausstattungsbeschreibung.setVisibility(View.GONE);
        } else {
            // The common description is filtered and then stripped of HTML before display, while
            // the main description is only filtered.
            ExpandableTextView cd = (ExpandableTextView) ausstattungsbeschreibung.findViewById(R.id.commondesc);
            cd.setText(Tools.removeHtml(commondesc));
        }

        //equipment groups, alternating between left and right column
        boolean nextIsLeft = true;
        // Each non-empty group goes to the column held in nextIsLeft, which flips after each
        // placed group. With no kitchen entries, living room goes left, interior right and
        // exterior left. The last group does not flip because nothing follows it.
        boolean allEmpty = true;
        if (!expose.getKitchenEquipment().isEmpty()) {
            populateDescriptions("Küche", expose.getKitchenEquipment(), nextIsLeft);
            nextIsLeft = !nextIsLeft;
            allEmpty = false;
        }

        if (!expose.getLivingroomEquipment().isEmpty()) {
            populateDescriptions("Wohnraum", expose.getLivingroomEquipment(), nextIsLeft);
            nextIsLeft = !nextIsLeft;
            allEmpty = false;
        }

        if (!expose.getInteriorEquipment().isEmpty()) {
            populateDescriptions("Innenausstattung", expose.getInteriorEquipment(), nextIsLeft);
            nextIsLeft = !nextIsLeft;
            allEmpty = false;

        }

        if (!expose.getExteriorEquipment().isEmpty()) {
            populateDescriptions("Aussenausstattung", expose.getExteriorEquipment(), nextIsLeft);
            nextIsLeft = !nextIsLeft;
            Log.d("EXP", "C1");
            allEmpty = false;
        }

        if (!expose.getLeisureActivity().isEmpty()) {
            populateDescriptions("Freizeitmöglichkeiten", expose.getLeisureActivity(), nextIsLeft);
            nextIsLeft = !nextIsLeft;
            allEmpty = false;
        }
        if (!expose.getOtherDescriptions().isEmpty()) {
            populateDescriptions("Sonstige Informationen", expose.getOtherDescriptions(), nextIsLeft);
            allEmpty = false;
        }

        // The whole equipment block is hidden only when all six groups are empty.
        if (allEmpty) {
            ausstattungsInclude.setVisibility(View.GONE);
            Log.d("EXP", expose.getOnlineId() + " IsEMpty");
        }
        //meals
        if (expose.getMealsText().trim().equals("")) {
            meals.setVisibility(View.GONE);
        } else {
            ((TextView) meals.findViewById(R.id.title)).setText("VERPFLEGUNG");
            TextView mealstext = new TextView(getActivity());
            mealstext.setText(expose.getMealsText());
            ((LinearLayout) meals.findViewById(R.id.content)).addView(mealstext);
        }

        //object address
        ((TextView) anschrift.findViewById(R.id.title)).setText("OBJEKTANSCHRIFT");


        // Street, zip with city, and country each get their own line; the zip and city line is
        // trimmed so a missing part leaves no stray space.
        TextView objectstreet = new TextView(getActivity());
        objectstreet.setTextAppearance(getActivity(), R.style.StandardText);
        objectstreet.setText(expose.getAddress().getStreet().trim());
        ((LinearLayout) anschrift.findViewById(R.id.content)).addView(objectstreet);


        TextView objectcity = new TextView(getActivity());
        objectcity.setTextAppearance(getActivity(), R.style.StandardText);
        objectcity.setText((expose.getAddress().getZip() + " " + expose.getAddress().getCity()).trim());
        ((LinearLayout) anschrift.findViewById(R.id.content)).addView(objectcity);


        TextView objectcountry = new TextView(getActivity());
        objectcountry.setTextAppearance(getActivity(), R.style.StandardText);
        objectcountry.setText(expose.getAddress().getCountry());
        ((LinearLayout) anschrift.findViewById(R.id.content)).addView(objectcountry);

        //contact

        if (expose.getIsImportPartner()) {
            contact.setText("Zur Buchung beim Anbieter");
            contact2.setText("Zur Buchung beim Anbieter");
        } else {
            contact.setText("Anbieter kontaktieren");
            contact2.setText("Anbieter kontaktieren");
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expose.getIsImportPartner()) {
                    startBrowser(expose.getImportPartnerUrl(), true);
                } else {
                    showContact(expose.getGuid());
                }

            }
        };

        contact.setOnClickListener(listener);
        contact2.setOnClickListener(listener);


        populateOffererContact();
    }


    /**
     * Adds the offerer's details to the provider section, one styled line for each non-blank
     * field. The phone line becomes a tel: link, and a website link is added for listings that are
     * not from an import partner.
     */
    private void populateOffererContact() {

        ((TextView) anbieterinfo.findViewById(R.id.title)).setText("ANBIETERINFORMATION");
        LinearLayout anbieterlayout = (LinearLayout) anbieterinfo.findViewById(R.id.content);
        if (!expose.getOffererContact().getFirstName().trim().equals("")) {
            TextView offerFirstName = new TextView(getActivity());
            offerFirstName.setTextAppearance(getActivity(), R.style.StandardText);
            offerFirstName.setText(expose.getOffererContact().getFirstName());
            anbieterlayout.addView(offerFirstName);
        }

        if (!expose.getOffererContact().getLastName().trim().equals("")) {
            TextView offerLastName = new TextView(getActivity());
            offerLastName.setTextAppearance(getActivity(), R.style.StandardText);
            offerLastName.setText(expose.getOffererContact().getLastName());
            anbieterlayout.addView(offerLastName);
        }

        if (!expose.getOffererContact().getCompany().trim().equals("")) {
            TextView offerCompany = new TextView(getActivity());
            offerCompany.setTextAppearance(getActivity(), R.style.StandardText);
            offerCompany.setText(expose.getOffererContact().getCompany());
            anbieterlayout.addView(offerCompany);
        }

        if (!expose.getOffererContact().getStreet().trim().equals("")) {
            TextView offerStreet = new TextView(getActivity());
            offerStreet.setTextAppearance(getActivity(), R.style.StandardText);
            offerStreet.setText(expose.getOffererContact().getStreet());
            anbieterlayout.addView(offerStreet);
        }

        // The zip is printed in front of the city but only the city decides whether the line is
        // shown, so an empty zip leaves a leading space.
        if (!expose.getOffererContact().getCity().trim().equals("")) {
            TextView offerCity = new TextView(getActivity());
            offerCity.setTextAppearance(getActivity(), R.style.StandardText);
            offerCity.setText(expose.getOffererContact().getZip() + " " + expose.getOffererContact().getCity());
            anbieterlayout.addView(offerCity);
        }


        // All spaces are removed, then a space is put back before "(kostenlos)"; "0800 123
        // 456(kostenlos)" becomes "0800123456 (kostenlos)".
        String tel = expose.getOffererContact().getPhone().replaceAll(" ", "").replace("(kostenlos)", " (kostenlos)");
        Log.d("TEL", tel);
        if (!tel.equals("")) {
            TextView offerphone = new TextView(getActivity());
            offerphone.setText(tel);
            offerphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.telefon();
                }
            });
            // Only runs of digits and slashes become links, so the "(kostenlos)" note stays plain
            // text. The filter strips slashes, so "030/1234" dials "tel:0301234". Spaces cannot
            // occur in a match, so the second replace changes nothing.
            Pattern pattern = Pattern.compile("[0-9/]+");
            Linkify.TransformFilter filter = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    url = url.replaceAll("/", "");
                    url = url.replaceAll(" ", "");
                    return url;
                }
            };
            Linkify.addLinks(offerphone, pattern, "tel:", null, filter);
            anbieterlayout.addView(offerphone);
        }


        // For import partners the partner URL is already used by the contact buttons, so the extra
        // link only appears for other listings that have a URL.
        if (!expose.getIsImportPartner() && !expose.getImportPartnerUrl().trim().equals("")) {
            TextView website = new TextView(getActivity());
            website.setTextAppearance(getActivity(), R.style.StandardText);
            website.setTextColor(getResources().getColor(R.color.myorange));
            website.setText("Anbieterlink: Mehr Infos");
            website.setPaintFlags(website.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBrowser(expose.getImportPartnerUrl(), false);
                }
            });
            anbieterlayout.addView(website);
        }
    }


    /**
     * Builds one titled equipment box with one line per entry's description and adds it to the
     * left or right column. An empty list still gives a box with only its title, which is why
     * populateViews checks for emptiness first.
     */
    private void populateDescriptions(String desctitle, List<? extends AbsEquipmant> eq, boolean left) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.expose_ausstattung_detail, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        LinearLayout content = (LinearLayout) v.findViewById(R.id.content);
        title.setText(desctitle);
        for (AbsEquipmant ae : eq) {

            TextView contentTv = new TextView(getActivity());
            contentTv.setTextAppearance(getActivity(), R.style.StandardText);
            contentTv.setText(ae.getDescription());
            content.addView(contentTv);
        }
        if (left) {
            ausstattungLeft.addView(v);
        } else {
            ausstattungRight.addView(v);
        }
    }

    /**
     * Fills the horizontal gallery with up to ten listing images, a "+N mehr" tile when there are
     * more, and then one view per star certification. index numbers each view by its position in
     * the full gallery so that a tap opens GalleryActivity at that position.
     */
    private void loadImages() {

        // Created on every call even when it is not added, because the load listeners need a final
        // reference to it.
        final View morePics = getActivity().getLayoutInflater().inflate(R.layout.morepics, null);
        totalImgsLoaded = 0;
        // lp gives every gallery tile a 16-pixel right gap, and llp with no margins is used later
        // for the last tile. Both objects are shared by all the views they are set on.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 16, 0);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.setMargins(0, 0, 0, 0);
        // The gallery and its divider line are hidden only when there are no images and no
        // certifications; a null certification list counts as empty.
        if (expose.getImages().size() == 0 && (expose.getStarCertifications() == null || expose.getStarCertifications().isEmpty())) {
            gallery.setVisibility(View.GONE);
            galleryline.setVisibility(View.GONE);
        } else {

            int index = 0;
            // only the first 10 images are shown inline, the rest is reachable via the "more" tile
            for (Image i : expose.getImages()) {
                // Images after the tenth are skipped but still counted, so after the loop index
                // equals the total image count and the certifications get gallery positions after
                // all images.
                if (index >= 10) {
                    index++;
                    continue;
                }
                RecyclingImageView iv = new RecyclingImageView(getActivity());
                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setAdjustViewBounds(true);
                // Captured as a final copy because the click listener runs after the loop has
                // moved index on.
                final int findex = index;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        intent.putExtra("expose", expose);
                        intent.putExtra("startindex", findex);
                        startActivity(intent);
                        Tracker.bilderGalerie();
                    }
                });
                ImageLoadingListener listener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {


                        totalImgsLoaded++;

                        // The more tile stays GONE until ten images have finished loading. Only
                        // onLoadingComplete counts, so failed or cancelled loads do not. The
                        // counter starts again with each new view.
                        if (totalImgsLoaded == 10)
                            morePics.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                };

                // The view is tracked only after displayImage starts, so onDestroyView can cancel
                // this load.
                imageLoader.displayImage(i.getUrl(), iv, listener);
                scrollLayout.addView(iv);
                runningImageTasks.add(iv);
                index++;
            }
            if (expose.getImages().size() > 10) {
                // With 14 images, over is 4 and the tile reads "+4 mehr". Tapping it opens the
                // gallery at position 10, the first image that is not shown inline.
                int over = expose.getImages().size() - 10;
                ((TextView) morePics.findViewById(R.id.tv)).setText("+" + over + " mehr");
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lllp.setMargins(0, 0, 8, 0);
                morePics.setLayoutParams(lllp);
                // Starts hidden; the listener above shows it after ten completed loads, which can
                // only happen when more than ten images exist.
                morePics.setVisibility(View.GONE);
                morePics.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        intent.putExtra("expose", expose);
                        intent.putExtra("startindex", 10);
                        startActivity(intent);
                        Tracker.bilderGalerie();
                    }
                });
                scrollLayout.addView(morePics);
            }
            if (expose.getStarCertifications() != null) {
                Log.d("STAR", "Certs: " + expose.getStarCertifications().size());
                for (StarCertification sc : expose.getStarCertifications()) {
                    // With 14 images and two certifications, the certifications open the gallery
                    // at positions 14 and 15.
                    final int findex = index;


                    final RecyclingImageView iv = new RecyclingImageView(getActivity());
                    lp.setMargins(0, 0, 16, 0);
                    iv.setLayoutParams(lp);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setAdjustViewBounds(true);

                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), GalleryActivity.class);
                            intent.putExtra("expose", expose);
                            intent.putExtra("startindex", findex);
                            startActivity(intent);
                        }
                    });
                    // Only URLs containing ".jpg" are downloaded; every other certification shows
                    // a PDF logo.
                    if (sc.getUrl().contains(".jpg")) {


                        imageLoader.displayImage(sc.getUrl(), iv);

                    } else {
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.pdflogo));
                    }
                    scrollLayout.addView(iv);

                    index++;

                }
            }
            // With ten or fewer images no "more" tile is added, so the last child is an image or
            // certification view and loses its trailing margin. The cast depends on that. With
            // more than ten the "more" tile keeps its own 8-pixel margin.
            if (expose.getImages().size() <= 10)
                ((RecyclingImageView) scrollLayout.getChildAt(scrollLayout.getChildCount() - 1)).setLayoutParams(llp);
        }


    }

    /**
     * Handles every loader result. A null result shows a network-failure notice whose retry button
     * starts a new loader. A 404 result shows the "expose gone" menu and stops. Any other result
     * is tracked, announced on EventBus, filtered and rendered.
     */
    private void handleCallback(Expose nexpose) {
        // Clears the loading or failure notice before showing whatever comes next.
        unshow();
        expose = nexpose;
        if (expose == null) {
            // The result can arrive after the fragment has left its activity, when no notice can
            // be shown.
            if (getActivity() != null) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unshow();
                        showLoading();
                        // A new id is taken because initLoader with the old id would reuse the
                        // existing loader and deliver its null result again.
                        lm.initLoader(loaderId = Tools.giveId(), null, exposeCallback);
                    }
                };
                String title = getString(R.string.kein_netzwerk);
                String actionTitle = "Nochmal versuchen";
                showNetFailNoti(title, actionTitle, listener);
            }
        } else {
            if (expose.getHttpStatus() == 404) {
                // Returns before anything is rendered, so the content root stays invisible.
                showExposeGoneMenu(item.getGuid());
                return;
            }
            // The view is tracked here only if the page is visible now; otherwise
            // setUserVisibleHint reports it later, when isTracked is still false.
            if (mVisible) {
                Tracker.exposeViewValid(expose);
                isTracked = true;
            }
            EventBus.getDefault().post(new ExposeLoadedEvent());
            // Cleans up the strings before populateViews reads them; the preloaded path in
            // onViewCreated does not call this.
            expose.filterStrings();
            // An Item from the arguments is kept; one is built only when none exists.
            if (item == null) {
                item = expose.constructItem();
            }


            if (getActivity() != null) {

                // Images are loaded before the text here, the reverse of onViewCreated. Both only
                // append to their own containers, so the result is the same.
                loadImages();
                populateViews();


                fadeIn(contentRoot, Settings.FADEIN_TIME);
                getActivity().supportInvalidateOptionsMenu();
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }


        }

    }
}
