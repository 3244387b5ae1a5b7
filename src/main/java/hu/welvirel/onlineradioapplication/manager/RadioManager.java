/*
 * Keeps the loaded radio station catalogue, three derived views of it (a sorted full list, liked
 * stations only, search hits), the station now playing with its chosen stream server, and a few
 * persisted counters and flags. setContext must come before init, which opens two
 * SharedPreferences files and counts a start. orderRadioStations sets the shared sort mode that
 * the comparator reads, then rebuilds the liked and full views. Choosing a station picks a server,
 * which may be saved per station in settings. updateStatus merges now-playing data into every list
 * and then tells each registered listener.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.model.ActualProgram;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.OrderState;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.RadioStreamPair;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RadioManager {

	/**
	 * Holds liked station IDs, the two start counters, the rated flag and the default radio;
	 * opened with MODE_MULTI_PROCESS in init.
	 */
	private SharedPreferences preferences;
	/**
	 * Holds the quality setting and the saved station-to-server choices as a JSON list under
	 * "savedStations".
	 */
	private SharedPreferences settingsPreferences;
	Context context;

	private List<RadioStation> radioStationList = new ArrayList<RadioStation>();
	/**
	 * The three derived views are cleared and refilled in place by the ordering and filter
	 * methods, so a list reference taken from a getter stays current after a rebuild.
	 */
	private List<RadioStation> orderedRadioStationList = new ArrayList<RadioStation>();
	private List<RadioStation> orderedLikedRadioStationList = new ArrayList<RadioStation>();
	private List<RadioStation> orderedSearchRadioStationList = new ArrayList<RadioStation>();

	/**
	 * Set by setActualStation to whichever station was current before the switch.
	 */
	private RadioStation prevStation;
	private RadioStation actualStation;
	private StreamServer actualServer;
	private Map<String, Integer> appVersionStarts;
	/**
	 * Reset to true every time a station is selected.
	 */
	private boolean canConnect = true;
	private long starts = 0;
	private long startsCurrentApp = 0;
	private boolean rated;
	/**
	 * Package access; it must be set before updateStatus, setActualServer or setDefaultServer run,
	 * since those pass it on or call it.
	 */
	NetworkManager networkManager;

	/**
	 * Each listener is called once per completed now-playing merge; the list allows duplicates and
	 * has no removal method.
	 */
	private List<ListUpdated> delegates = new ArrayList<ListUpdated>();

	public interface ListUpdated {
		public void actualProgramChanged();
	}
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Must run after setContext. Because increaseStarts is called here, every call adds one to
	 * both start counters.
	 */
	public void init() {
		handler = new Handler();
		preferences = context.getSharedPreferences("likedRadios", Context.MODE_MULTI_PROCESS);
		settingsPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		starts = preferences.getLong("starts", 0);
		startsCurrentApp = preferences.getLong("starts1339", 0);
		rated = preferences.getBoolean("rate", false);
		increaseStarts();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	public void addDelegate(ListUpdated delegate) {
		delegates.add(delegate);
	}
	
	private Handler handler;
	
	/**
	 * The callback gets a map keyed by station rid whose values carry "type" and "title". Each
	 * entry is matched against all four lists. For example, {"abc": {type: 2, title: "News"}}
	 * gives every station with rid "abc" an ActualProgram(2, "News"). Listeners are told once,
	 * after all entries. A null radioStationList returns without telling them. Any exception, such
	 * as a type that does not parse as an integer, is logged through networkManager, and the
	 * remaining entries and the notification are skipped.
	 */
	public void updateStatus() {
		networkManager.getNowPlaying(new Callback<Map<String, Map<String, Object>>>() {
			@Override
			public void handle(Map<String, Map<String, Object>> nowPlayingByRid) {
				try {
					for (Map.Entry<String, Map<String, Object>> entry : nowPlayingByRid.entrySet()) {
						if (radioStationList == null) {
							return;
						}
						for (RadioStation station : radioStationList) {
							if (station.getRid().equals(entry.getKey())) {
								station.setActProgram(new ActualProgram(Integer.parseInt(entry.getValue().get("type").toString()), String.valueOf(entry.getValue().get("title"))));
							}
						}
						for (RadioStation station : orderedLikedRadioStationList) {
							if (station.getRid().equals(entry.getKey())) {
								station.setActProgram(new ActualProgram(Integer.parseInt(entry.getValue().get("type").toString()), String.valueOf(entry.getValue().get("title"))));
							}
						}

						for (RadioStation station : orderedRadioStationList) {
							if (station.getRid().equals(entry.getKey())) {
								station.setActProgram(new ActualProgram(Integer.parseInt(entry.getValue().get("type").toString()), String.valueOf(entry.getValue().get("title"))));
							}
						}

						for (RadioStation station : orderedSearchRadioStationList) {
							if (station.getRid().equals(entry.getKey())) {
								station.setActProgram(new ActualProgram(Integer.parseInt(entry.getValue().get("type").toString()), String.valueOf(entry.getValue().get("title"))));
							}
						}
					}
					for (ListUpdated delegate : delegates) {
						delegate.actualProgramChanged();
					}
				} catch (Exception e) {
					networkManager.sendLogToAdmin(e);
				}
			}
		});
	}

	
	/**
	 * orderState is assigned first because the comparator reads it during the sorts below. DEFAULT
	 * leaves the full list as an unsorted copy in source order.
	 */
	public void orderRadioStations(OrderState orderType) {
		this.orderState = orderType;
		filterLikedStations();
		orderedRadioStationList.clear();
		orderedRadioStationList.addAll(radioStationList);
		if (orderType != OrderState.DEFAULT) {
			Collections.sort(orderedRadioStationList, comparator);
		}
	}
	
	/**
	 * Keeps source order, then sorts with the current orderState unless it is DEFAULT. The liked
	 * set is read from preferences once for each station.
	 */
	public void filterLikedStations() {
		orderedLikedRadioStationList.clear();
		for (RadioStation station : radioStationList) {
			if (getLikedStations().contains(station.getRid())) {
				orderedLikedRadioStationList.add(station);
			}
		}
		if (orderState != OrderState.DEFAULT) {
			Collections.sort(orderedLikedRadioStationList, comparator);
		}
	}
	
	/**
	 * Matching is substring based after normalizing both sides. An empty or blank filter matches
	 * every station.
	 */
	public void filterSearchStations(String filter) {
		orderedSearchRadioStationList.clear();
		for (RadioStation station : radioStationList) {
			// Both strings are lowercased, trimmed, NFD-decomposed and stripped of non-ASCII
			// characters, so accents are dropped: "Rádió" becomes "radio" and matches the filter
			// "RADIO".
			if (Normalizer.normalize(station.getR_name().toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").contains(Normalizer.normalize(filter.toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""))) {
				orderedSearchRadioStationList.add(station);
			}
		}
		if (orderState != OrderState.DEFAULT) {
			Collections.sort(orderedSearchRadioStationList, comparator);
		}
	}

	/**
	 * Shared by the comparator and all three sort sites; changed only by orderRadioStations.
	 */
	private OrderState orderState = OrderState.DEFAULT;
	/**
	 * The comparator reads orderState at compare time, so orderState must be set before sorting,
	 * as orderRadioStations does first. DEFAULT and POP_DESC end up in the default branch and
	 * order by listener count, highest first.
	 */
	private Comparator comparator = new Comparator<RadioStation>() {
		@Override
		public int compare(RadioStation first, RadioStation second) {
			switch (orderState) {
				// Ascending by listener count, the mirror of the default branch below.
				case POP_ASC:
					if (first.getR_listen() == second.getR_listen()) {
						return 0;
					} else if (first.getR_listen() > second.getR_listen()) {
						return 1;
					} else {
						return -1;
					}
				case LETTER_ASC:
					return first.getR_name().compareToIgnoreCase(second.getR_name());
				case LETTER_DESC:
					return second.getR_name().compareToIgnoreCase(first.getR_name());
				// Descending: with listener counts 10 and 50 this returns 1, so the 50-listener
				// station sorts first.
				default:
					if (first.getR_listen() == second.getR_listen()) {
						return 0;
					} else if (first.getR_listen() < second.getR_listen()) {
						return 1;
					} else {
						return -1;
					}

			}
		}
	};

	/**
	 * Uses the same normalization as filterSearchStations. It returns the first match in source
	 * order, or null when nothing matches.
	 */
	public RadioStation searchRadioStation(String filter) {
		for (RadioStation station : radioStationList) {
			if (Normalizer.normalize(station.getR_name().toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").contains(Normalizer.normalize(filter.toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""))) {
				return station;
			}
		}
		return null;
	}

	public StreamServer getActualServer() {
		return actualServer;
	}

	/**
	 * The field is assigned before the persistence check, so it keeps the new server even if
	 * saving throws. The choice is saved only when the billing check allows it and the quality
	 * setting is on. Exceptions, for example from having no actual station, are logged through the
	 * NetworkManager singleton.
	 */
	public void setActualServer(StreamServer actualServer) {
		try {
			this.actualServer = actualServer;
			if (BillingFactory.allowRestrictedArea(context, networkManager) && settingsPreferences.getBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false)) {
				updateServerSelection(getActualStation().getRid(), actualServer.getRsu_id());
			}
		} catch (Exception e) {
			NetworkManager.getInstance().sendLogToAdmin(e);
		}
	}
	public void setDefaultServer(RadioStation radioStation) {
		// Uses the first server unless the billing check passes and the quality setting is on; in
		// that case the saved choice is used. The station needs at least one server, since get(0)
		// is evaluated outside setActualServer's try block.
		setActualServer(BillingFactory.allowRestrictedArea(context, networkManager) ? (settingsPreferences.getBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false) ? getSavedStationForRadio(radioStation) : radioStation.getServers().get(0)) : radioStation.getServers().get(0));
	}

	/**
	 * Matches a saved pair by station rid, then finds the server whose rsu_id equals the pair's
	 * rsUId. It falls back to the first server if nothing is saved, no pair matches, or the saved
	 * server is no longer listed.
	 */
	private StreamServer getSavedStationForRadio(RadioStation radioStation) {
		String stringStations = settingsPreferences.getString("savedStations", null);
		if (stringStations != null) {
			List<RadioStreamPair> radioStreamPairList = new Gson().fromJson(stringStations,
					new TypeToken<ArrayList<RadioStreamPair>>(){}.getType());

			for (RadioStreamPair radioStreamPair : radioStreamPairList) {
				if (radioStreamPair.getRsId().equals(radioStation.getRid())) {
					for (StreamServer streamServer : radioStation.getServers()) {
						if (streamServer.getRsu_id().equals(radioStreamPair.getRsUId())) {
							return streamServer;
						}
					}
				}
			}
		}
		return radioStation.getServers().get(0);
	}

	/**
	 * Read, modify, write of the whole JSON list. With saved [{r1, s1}], the call (r1, s3)
	 * rewrites it to [{r1, s3}], and (r2, s5) appends {r2, s5}. Every pair with a matching radioId
	 * is updated.
	 */
	private void updateServerSelection(String radioId, String stationId) {
		List<RadioStreamPair> radioStreamPairList;
		boolean isRadioExist = false;
		String stringStations = settingsPreferences.getString("savedStations", null);
		if (stringStations != null) {
			radioStreamPairList = new Gson().fromJson(stringStations,
					new TypeToken<ArrayList<RadioStreamPair>>(){}.getType());
		} else  {
			radioStreamPairList = new ArrayList<>();
		}
		for (RadioStreamPair radioStreamPair : radioStreamPairList) {
			if (radioStreamPair.getRsId().equals(radioId)) {
				isRadioExist = true;
				radioStreamPair.setRsUId(stationId);
			}
		}
		if (!isRadioExist) {
			radioStreamPairList.add(new RadioStreamPair(radioId, stationId));
		}

		settingsPreferences.edit().putString("savedStations", new Gson().toJson(radioStreamPairList)).apply();

	}

	/**
	 * If the current URL contains ".m3u8", returns the first server of the actual station whose
	 * URL does not. If every server is ".m3u8", or the current one is not, the current server is
	 * returned.
	 */
	public StreamServer getRecActualServer() {
		StreamServer server = getActualServer();
		if (server.getRsu_url().indexOf(".m3u8") > -1) {
			for (StreamServer streamServer : getActualStation().getServers()) {
				if (streamServer.getRsu_url().indexOf(".m3u8") == -1) {
					server = streamServer;
					break;
				}
			}
		}
		return server;
	}
	/**
	 * Cycles through the actual station's servers. With 3 servers, index 2 wraps to 0. A current
	 * server missing from the list gives indexOf -1, so the next one is index 0. The result goes
	 * through setActualServer, so it may be saved.
	 */
	public StreamServer setNextServerAndReturn() {
		int oldIndex = getActualStation().getServers().indexOf(getActualServer());
		int nextIndex;
		if (oldIndex >= getActualStation().getServers().size() -1) {
			nextIndex = 0;
		} else {
			nextIndex = oldIndex + 1;
		}
		StreamServer nextServer = getActualStation().getServers().get(nextIndex);
		setActualServer(nextServer);
		return nextServer;
	}

	public List<RadioStation> getRadioStationList() {
		return radioStationList;
	}

	public void setRadioStationList(List<RadioStation> radioStationList) {
		this.radioStationList = radioStationList;
	}

	public List<RadioStation> getOrderedRadioStationList() {
		return orderedRadioStationList;
	}

	public void setOrderedRadioStationList(List<RadioStation> orderedRadioStationList) {
		this.orderedRadioStationList = orderedRadioStationList;
	}

	public List<RadioStation> getOrderedLikedRadioStationList() {
		return orderedLikedRadioStationList;
	}

	public void setOrderedLikedRadioStationList(List<RadioStation> orderedLikedRadioStationList) {
		this.orderedLikedRadioStationList = orderedLikedRadioStationList;
	}

	public List<RadioStation> getOrderedSearchRadioStationList() {
		return orderedSearchRadioStationList;
	}

	public void setOrderedSearchRadioStationList(List<RadioStation> orderedSearchRadioStationList) {
		this.orderedSearchRadioStationList = orderedSearchRadioStationList;
	}

	/**
	 * A null station clears the selection but leaves actualServer as it was, because no default
	 * server is picked.
	 */
	public void setActualStation(RadioStation actualStation) {
		setCanConnect(true);
		this.prevStation = this.actualStation;
		this.actualStation = actualStation;
		if (actualStation != null) {
			setDefaultServer(actualStation);
		}
	}

	public RadioStation getActualStation() {
		return actualStation;
	}

	public RadioStation getPrevNextStation(Integer increase) {
		return getPrevNextStation(increase, null);
	}

	/**
	 * Uses the liked view for LIKE and the search view for SEARCH when they are non-empty.
	 * Otherwise it uses the sorted full list, and only when that is empty the raw catalogue. The
	 * chosen list must not be empty, or get(-1) is reached.
	 */
	public RadioStation getPrevNextStation(Integer increase, ListState listState) {
		List<RadioStation> list;
		if (listState == ListState.LIKE && this.orderedLikedRadioStationList.size() > 0) {
			list = this.orderedLikedRadioStationList;
		} else if (listState == ListState.SEARCH && this.orderedSearchRadioStationList.size() > 0) {
			list = this.orderedSearchRadioStationList;
		} else if (this.orderedRadioStationList.size() > 0) {
			list = this.orderedRadioStationList;
		} else {
			list = this.radioStationList;
		}

		int listSize = list.size();
		int index = 0;
		for (int i = 0; i < listSize; ++i) {
			RadioStation station = list.get(i);
			// Matched by rid, not identity. If the actual station is absent, index stays 0, so
			// "next" gives item 1 and "previous" gives the last item.
			if (actualStation != null &&  station.getRid().equals(actualStation.getRid())) {
				index = i;
				break;
			}
		}

		// Any positive increase steps forward; zero or negative steps back. Example: size 5, index
		// 4, increase 1 gives 5, which wraps to 0.
		index = (increase > 0) ? index + 1 : index - 1;
		if (index < 0) {
			index = listSize - 1;
		} else if (index + 1 > listSize) {
			index = 0;
		}

		return list.get(index);
	}

	public RadioStation getPrevStation() {
		return prevStation;
	}

	public RadioStation getStationByID(final String id) {
		for (RadioStation station : radioStationList) {
			if (station.getRid().equals(id)) {
				return station;
			}
		}
		return null;
	}

	/**
	 * Only the argument is trimmed; the station's URL name must match it exactly.
	 */
	public RadioStation getStationByUrlName(final String urlname) {
		if (radioStationList == null) return null;
		String searchedUrl = urlname.trim();
		for (RadioStation station : radioStationList) {
			String stationUrl = station.getR_urlname();
			if (stationUrl.equals(searchedUrl)) {
				return station;
			}
		}

		return null;
	}

	public RadioStation getStationByRadioId(final String radioId) {
		if (radioStationList == null) return null;

		for (RadioStation station : radioStationList) {
			if (station.getRid().equals(radioId)) {
				return station;
			}
		}

		return null;
	}

	/**
	 * 	Toggles the station's ID in the set of liked stations.
	 * 	Return value is the new set of liked station IDs
	 */
	public Set<String> likeActionStation(RadioStation station) {
		if (station == null) {
			// A null station returns an empty set without touching preferences.
			return new HashSet<>();
		}

		Set<String> likedStations = getLikedStations();

		if (likedStations.contains(station.getRid())) {
			likedStations.remove(station.getRid());
		} else {
			likedStations.add(station.getRid());
		}

		SharedPreferences.Editor editor = preferences.edit();

		editor.putStringSet("LIKED_STATIONS", likedStations);
		editor.apply();

		return likedStations;
	}

	public Set<String> getLikedStations() {
		// Returns a new empty set when nothing has been liked yet.
		return preferences.getStringSet("LIKED_STATIONS", new HashSet<String>());
	}

	public void getLikedStations2() {

	}

	/**
	 * False when no station is selected.
	 */
	public Boolean isLikedStation() {
		if (this.getActualStation() == null) {
			return false;
		}

		return this.getLikedStations().contains(this.getActualStation().getRid());
	}

	public boolean isCanConnect() {
		return canConnect;
	}

	public void setCanConnect(boolean canConnect) {
		this.canConnect = canConnect;
	}

	/**
	 * Counts only a fully connected network, not one still connecting.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public long getStarts() {
		return starts;
	}

	public long getStartsCurrentApp() {
		return startsCurrentApp;
	}

	/**
	 * Persists immediately under the same key that init reads back.
	 */
	public void setStarts(long starts) {
		this.starts = starts;
		this.preferences.edit().putLong("starts", this.starts).apply();
	}


	/**
	 * Each counter is written with its own apply, under the keys init loads.
	 */
	public void increaseStarts() {
		starts += 1;
		this.preferences.edit().putLong("starts", this.starts).apply();
		startsCurrentApp += 1;
		this.preferences.edit().putLong("starts1339", this.startsCurrentApp).apply();
	}

	public boolean isRated() {
		return rated;
	}

	/**
	 * Persisted under "rate", which init reads into this field on the next start.
	 */
	public void setRated(boolean rated) {
		this.rated = rated;
		this.preferences.edit().putBoolean("rate", this.rated).apply();
	}

	public void setDefaultRadio(String radio) {
		preferences.edit().putString("defaultRadio", radio).apply();
	}
	/**
	 * Null until setDefaultRadio has been called.
	 */
	public String getDefaultRadio() {
		return preferences.getString("defaultRadio", null);
	}

}
