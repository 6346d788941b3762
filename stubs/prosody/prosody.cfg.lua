-- Prosody, the chat server the app talks to over XMPP (Smack) during tests and runs.
-- Started by scripts/servers.sh, which sets STANDIN_DIR (target/stand-in) and makes the
-- certificate. Run directly with `prosody -F --config THIS` (not through prosodyctl start), so it
-- stays the user that started it, root included; prosodyctl (used to register accounts) is told
-- the same with run_as_root.

local dir = ENV_STANDIN_DIR or "target/stand-in"

run_as_root = true
data_path = dir .. "/prosody/data"
pidfile = dir .. "/prosody/prosody.pid"
log = { info = dir .. "/prosody/prosody.log"; error = dir .. "/prosody/prosody.err" }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "register"; "ping"; "posix";
	"private"; "vcard_legacy"; "version"; "time"; "lastactivity"; "blocklist";
}
modules_disabled = { "s2s" }

-- Only the local app connects.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

-- The app creates accounts in-band (Smack AccountManager) and logs in over TLS.
allow_registration = true
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"

certificates = dir
ssl = {
	certificate = dir .. "/cert.pem";
	key = dir .. "/key.pem";
}

-- The one XMPP domain: every JID the app builds ends in it.
VirtualHost "listing-site.example"
