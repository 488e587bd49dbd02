/*
 * Downloads a card by id and password through the shared Jackson spice manager. It shows a loading
 * note, and the failed note restarts the download when tapped. The arguments are read in onCreate,
 * the views are bound in onViewCreated, and then the first download starts, so views exist before
 * startDownload uses them. notifyDownloadDone and handleDownloadError read the card field, which
 * must be set before either runs.
 */
package com.cydanix.android.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.android.R;
import com.cydanix.android.model.Message;
import com.cydanix.android.request.DownloadRequest;
import com.cydanix.android.controller.activity.CardActivity.CardFragment;
import com.cydanix.android.model.Card;

public final class DownloadFragment extends CardFragment implements View.OnClickListener
{
	public static final String TAG = DownloadFragment.class.getSimpleName();

	TextView loadingView;
	TextView failedView;

	DownloadRequest downloadTask;
	Card card;

	private String cardId;
	private String password;

	public static DownloadFragment newInstance(String cardId, String password)
	{
		DownloadFragment fragment = new DownloadFragment();
		Bundle args = new Bundle();
		args.putString("card", cardId);
		args.putString("password", password);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Does nothing while cardId is null. Any earlier request is cancelled before a new one
	 * takes its place, so a retry leaves one request current.
	 */
	public void startDownload()
	{
		if (cardId != null)
		{
			// Each start, retries included, resets to the loading state; the failed note is made
			// INVISIBLE, not GONE, so it keeps its layout space.
			loadingView.setVisibility(View.VISIBLE);
			failedView.setVisibility(View.INVISIBLE);

			if (downloadTask != null)
			{
				downloadTask.cancel();
			}
			downloadTask = new DownloadRequest(cardId, password);
			getJacksonSpiceManager().execute(downloadTask, new DownloadListener(this));
		}
	}

	public void handleDownloadError()
	{
		// Calling equals on the constant handles a null message, which takes the else path and
		// passes the card on.
		if (Message.MSG_AUTH_FAILED.equals(card.message))
		{
			// The toast is registered through the card activity's trackToast before it is shown.
			getCardActivity().trackToast(Toast.makeText(getActivity(), R.string.error_invalid_password, Toast.LENGTH_LONG)).show();
			getPresenter().handleEvent(98);
		}
		else
		{
			getPresenter().handleEvent(97, card);
		}
	}

	public void notifyDownloadDone()
	{
		getPresenter().handleEvent(100, card);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_download, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		loadingView = (TextView) view.findViewById(R.id.note_loading);
		failedView = (TextView) view.findViewById(R.id.note_failed);

		// loadingView and failedView must be assigned before this call, since startDownload
		// changes both.
		startDownload();

		failedView.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			cardId = arguments.getString("card");
			password = arguments.getString("password");
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.note_failed:
				startDownload();
				break;
		}
	}
}
