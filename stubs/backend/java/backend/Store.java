// Stands in for the data of the app's server, which is not part of this repository: schools,
// users, clubs, activities, comments, team posts and sign-ups. Read at start from a JSON seed;
// what the app changes lives in memory only.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class Store {

	static class School {
		int id;
		String name;
	}

	static class User {
		int id, school; // school 0: none chosen yet
		String pho, pwd, name, por, sex = "", major = "", brief = "", city = "", level = "1";
		boolean active;
		String channel, code; // push channel id; the last code sent by SMS
		// per user: liked and collected activities, liked and followed clubs (oldest first)
		List<Integer> pats = new ArrayList<Integer>(), cols = new ArrayList<Integer>();
		List<Integer> cpats = new ArrayList<Integer>(), focus = new ArrayList<Integer>();
	}

	static class Club {
		int id, school, level;
		String name, por, img, slo, brief;
	}

	static class Act {
		int id, club;
		String name, time, act_time, brief, img; // time: when published
	}

	/** A comment on an activity (act) or a club (club); to, past and past_name when a reply. */
	static class Comment {
		int id, act, club, user, to;
		String content, past = "", past_name = "", time;
	}

	static class Team {
		int act, user;
		String content, time;
	}

	static class Join {
		int act, user;
		String name, pho;
	}

	String v, u, img, img_out, por; // newest version, its download path, the two pictures, default portrait
	List<School> schools = new ArrayList<School>();
	List<User> users = new ArrayList<User>();
	List<Club> clubs = new ArrayList<Club>();
	List<Act> acts = new ArrayList<Act>(); // oldest first
	List<Comment> comments = new ArrayList<Comment>(); // oldest first
	List<Team> teams = new ArrayList<Team>();
	List<Join> joins = new ArrayList<Join>();

	static Store load(String file) throws IOException {
		Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8);
		try {
			return new Gson().fromJson(in, Store.class);
		} finally {
			in.close();
		}
	}

	User user(int id) {
		for (User x : users)
			if (x.id == id)
				return x;
		return null;
	}

	User byPho(String pho) {
		for (User x : users)
			if (x.pho.equals(pho))
				return x;
		return null;
	}

	School school(int id) {
		for (School x : schools)
			if (x.id == id)
				return x;
		return null;
	}

	Club club(int id) {
		for (Club x : clubs)
			if (x.id == id)
				return x;
		return null;
	}

	Act act(int id) {
		for (Act x : acts)
			if (x.id == id)
				return x;
		return null;
	}

	Comment comment(int id) {
		for (Comment x : comments)
			if (x.id == id)
				return x;
		return null;
	}

	String schoolName(User x) {
		School s = school(x.school);
		return s == null ? "" : s.name;
	}

	int schoolOf(Act a) {
		return club(a.club).school;
	}
}
