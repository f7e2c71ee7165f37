package com.ixmebex.tracking.tt;

public final class R {
	private R(){
    }

    public static final class xml {
        private xml() {}
        public static final int network_security_config=0x7f0b0001;
    }

    public static final class string {
        private string() {}
        public static final int app_name=0x7f080000;
    }

    public static final class color {
        private color() {}

        public static final int colorAccent=0x7f030000;
        public static final int colorPrimaryDark=0x7f030002;
    }
}
