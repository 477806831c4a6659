/*
 * Shows one gallery page. URLs containing ".pdf" in any letter case get a placeholder with a title
 * and a button that opens the document in an external online viewer, and every other URL is loaded
 * as an image into a zoomable photo view. setUri, and for PDFs setPdfTitle, must be called before
 * the view is created.
 */
package com.galrario.android.fewoapp.activities.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrario.android.fewoapp.R;
import com.galrario.android.fewoapp.activities.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureFragment extends BaseFragment {

	/**
	 * url is read by onCreateView on every page; pdfTitle is only read on the PDF branch and stays
	 * null for image pages.
	 */
	String url, pdfTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.photoviewlayout, null);

		ViewGroup pdfLayout = (ViewGroup) v.findViewById(R.id.pdfLayout);
		MyPhotoView mpv = (MyPhotoView) v.findViewById(R.id.myphotoview);
		Button loadPdf = (Button) v.findViewById(R.id.loadpdf);
		TextView title = (TextView) v.findViewById(R.id.title);

		if (url.toLowerCase().contains(".pdf")) {
			
			mpv.setVisibility(View.GONE);
			pdfLayout.setVisibility(View.VISIBLE);
			
			title.setText(pdfTitle);

			loadPdf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// open the PDF through the Google Docs viewer
					String googleDocsUrl = "http://docs.google.com/viewer?url=";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The PDF URL is encoded so its own query characters stay inside the viewer's
					// url parameter; the chooser lets the user pick which app shows the page.
					intent.setDataAndType(
							Uri.parse(googleDocsUrl + Uri.encode(url)), "text/html");
					startActivity(Intent.createChooser(intent, ""));
				}
			});

		} else {
			ImageLoader il = ImageLoader.getInstance();
			il.displayImage(url, mpv);
		}

		return v;
	}

	public void setUri(String uri) {
		url = uri;
	}
	
	public void setPdfTitle(String pdfTitle){
		this.pdfTitle = pdfTitle;
	}
}
