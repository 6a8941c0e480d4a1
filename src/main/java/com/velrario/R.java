package com.velrario;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int ic_sdl = 2131165450;
		public static final int sdl_tray_icon = 2131165699;

		private drawable() {
		}
	}

	public static final class integer {
		public static final int sdl_router_service_version_value = 2131296283;

		private integer() {
		}
	}

	public static final class string {
		public static final int SDL_LIB_VERSION = 2131558405;
		public static final int sdl_router_service_is_custom_name = 2131559659;
		public static final int sdl_router_service_version_name = 2131559660;

		private string() {
		}
	}

	public static final class xml {
		public static final int accessory_filter = 2131755008;

		private xml() {
		}
	}
}
