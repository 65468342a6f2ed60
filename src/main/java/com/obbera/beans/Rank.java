/*
 * Turns a leaderboard JSON reply into Rank objects. parseRanks finds the array at
 * response.Classement and passes each element, with its 1-based position, to parseRank, which
 * copies the player fields. Both methods return null instead of throwing on null or malformed
 * input.
 */
package com.obbera.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rank {
	private int position;
	private String image;
	private String full_name;
	private long points;
	private String sexe;
	private String facebookId;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public long getPoints() {
		return points;
	}

	public void setPoints(long points) {
		this.points = points;
	}

	public String getSexe() {
		return sexe;
	}

	public void setSexe(String sexe) {
		this.sexe = sexe;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public static ArrayList<Rank> parseRanks(String responseStr) {
		if (responseStr == null)
			return null;
		ArrayList<Rank> list = new ArrayList<Rank>();
		JSONObject response = null;
		try {
			response = new JSONObject(responseStr);
			JSONArray array = response.getJSONObject("response").getJSONArray(
					"Classement");

			// Position follows array order, not score: the first element gets 1 and the second
			// gets 2. A null from parseRank still fills its slot.
			int position = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Rank rank = parseRank(object, ++position);
				list.add(rank);
			}
		} catch (Exception e) {
			// Any JSON error, such as a missing response or Classement key, drops the whole list.
			e.printStackTrace();
			return null;
		}

		return list;
	}

	public static Rank parseRank(JSONObject object, int position) {
		if (object == null) {
			return null;
		}
		Rank rank = new Rank();
		try {

            String imagefb ="http://graph.facebook.com/UserFacebookID/picture?type=large&width=200&height=200";
            // The placeholder in the template is replaced by fb_id to give a large picture URL.
            String imgfbId = imagefb.replace("UserFacebookID",object.getString("fb_id"));


			rank.setImage(imgfbId);
			rank.setFacebookId(object.getString("fb_id"));
			rank.setPosition(position);
			// Every key is required. A missing one makes getString or getLong throw, and this
			// entry becomes null.
			rank.setFull_name(object.getString("first_name") + " "
					+ object.getString("last_name"));
			rank.setPoints(object.getLong("score"));
			rank.setSexe(object.getString("fb_sexe"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return rank;
	}
}
