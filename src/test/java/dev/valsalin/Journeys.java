package dev.valsalin;

import dev.valsalin.network.ConfirmShinobiPathPayload;
import standin.Launcher;
import standin.Session;

/** Starts a session whose operator player has joined and confirmed a shinobi path, as the village selection screen sends it. */
public final class Journeys {
	private Journeys() {
	}

	public static Session startOnPath(String name, int village, int clan) {
		Session session = Launcher.start(name);
		session.tick();
		session.sendToServer(new ConfirmShinobiPathPayload(village, clan));
		session.tick();
		return session;
	}
}
