/*
 * Part of the stand-in backend (see StubServer): the images that the catalog's image URLs point
 * at. The stand-in has no artwork: each image is a small plain square of one colour, made here,
 * one colour for each kind of item (album, artist, playlist...), so that covers show and tell
 * kinds apart.
 */
package com.linecorp.linemusic.stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class ImageEndpoints {
	/** The kinds by the id prefix of their items, with their colours; "other" covers the rest. */
	private static final Map<String, Color> COLORS = new LinkedHashMap<>();

	static {
		COLORS.put("album", new Color(0x3F6FB5));
		COLORS.put("artist", new Color(0x3E9A5A));
		COLORS.put("playlist", new Color(0xD9822B));
		COLORS.put("topic", new Color(0x8058A5));
		COLORS.put("genre", new Color(0x2A9D9D));
		COLORS.put("friend", new Color(0xC7577E));
		COLORS.put("other", new Color(0x7A7A7A));
	}

	ImageEndpoints(Catalog catalog, Users users) {
	}

	void register() {
		StubServer.route("GET", "/image/{0}", this::image);
		// the same image with the size postfix the app adds (helper/ImageUrlBuilder, "/m300x300")
		StubServer.route("GET", "/image/{0}/{1}", this::image);
	}

	/** The kind of an item's image by its id: al01 an album, ar01 an artist, pl01 or up-... a playlist... */
	static String kindOf(String id) {
		if (id.matches("al\\d+")) {
			return "album";
		} else if (id.matches("ar\\d+")) {
			return "artist";
		} else if (id.matches("pl\\d+") || id.startsWith("up-")) {
			return "playlist";
		} else if (id.matches("tp\\d+")) {
			return "topic";
		} else if (id.matches("g\\d+")) {
			return "genre";
		} else if (id.matches("U[0-9a-f]{32}")) {
			return "friend";
		}
		return "other";
	}

	/** A 64-pixel PNG square of the kind's colour ("album.png"...). */
	private Object image(StubServer.Request request) throws StubServer.ApiError {
		final String name = request.param(0);
		final Color color = COLORS.get(name.replaceFirst("\\.png$", ""));
		if (!name.endsWith(".png") || color == null) {
			throw StubServer.ApiError.notFound("image " + name);
		}
		final BufferedImage square = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				square.setRGB(x, y, color.getRGB());
			}
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(square, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new StubServer.Raw("image/png", out.toByteArray());
	}
}
