#!/usr/bin/env python3
"""Stand-in for the print server that the program joins (integration/PapercutService.kt).

Not the real print server: a small replacement for runs on this machine, serving loopback only.
It answers the internal API from its own data file (users, personal balances, shared accounts
with PINs, server info, mail settings) and checks the Authorization header against the same
secret file as the program. Its licence answer always refuses (not licensed, no trial, no
extras) and its charge answer is always unpaid. Print-room registrations it receives are kept
in a JSON file. With --front-port it also fronts the program as the production profile expects:
it signs users in by HTTP Basic (user names of its data file, any password) and forwards their
requests with `Authorization: Custom userId="<id>", key="<secret>"`.

    python3 stubs/print-server.py [--port 9192] [--secret data/print-server.key]
                                  [--front-port 9191 --app-url http://localhost:8080]
"""
import argparse
import base64
import http.client
import json
import os
import re
import secrets
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def parse_args():
    parser = argparse.ArgumentParser(description="Stand-in print server")
    parser.add_argument("--port", type=int, default=9192)
    parser.add_argument("--secret", default="data/print-server.key", help="shared key file, made if missing")
    parser.add_argument("--data", default=os.path.join(HERE, "print-server-data.json"))
    parser.add_argument("--print-rooms", default="data/print-server-print-rooms.json",
                        help="where received print-room registrations are kept")
    parser.add_argument("--front-port", type=int, default=0, help="port to front the program on; 0: off")
    parser.add_argument("--app-url", default="http://localhost:8080")
    return parser.parse_args()


ARGS = parse_args()
DATA = json.load(open(ARGS.data))
LOCK = threading.Lock()


def secret():
    if not os.path.exists(ARGS.secret):
        os.makedirs(os.path.dirname(ARGS.secret) or ".", exist_ok=True)
        with open(ARGS.secret, "w") as f:
            f.write(secrets.token_hex(16))
    with open(ARGS.secret) as f:
        return f.read().strip()


def user(user_id):
    return next((u for u in DATA["users"] if str(u["id"]) == str(user_id)), None)


def contains(value, term):
    return value is not None and term.lower() in value.lower()


def shared_account(account):
    return {"id": account["id"], "type": "SHARED", "name": account["name"], "balance": account["balance"]}


class InternalApi(BaseHTTPRequestHandler):
    """GET/POST /api/internal/..., as PapercutService calls them."""

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urllib.parse.urlsplit(self.path)
        query = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        # Server info is the one call made without the shared key.
        if not (method == "GET" and path == "/api/internal/server-info") \
                and self.headers.get("Authorization", "").strip() != secret():
            return self.answer(401, {"message": "wrong or missing key"})
        for pattern, wanted, handler in ROUTES:
            match = re.fullmatch(pattern, path)
            if match and wanted == method:
                return handler(self, query, json.loads(body) if body else None, *match.groups())
        self.answer(404, {"message": f"no {method} {path}"})

    def answer(self, status, payload=None):
        data = b"" if payload is None else json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def license(self, query, body):
        self.answer(200, {"expiryDate": None, "licensed": False, "trialLicense": False,
                          "unrestrictedExtras": False, "extras": None})

    def server_info(self, query, body):
        self.answer(200, DATA["serverInfo"])

    def user_details(self, query, body, user_id):
        found = user(user_id)
        if found is None:
            return self.answer(404, {"message": f"no user {user_id}"})
        self.answer(200, {k: found[k] for k in ("id", "username", "fullName", "email", "admin")})

    def users(self, query, body):
        term, limit = query.get("search-term", ""), int(query.get("results") or 5)
        found = [u for u in DATA["users"]
                 if contains(u["username"], term) or contains(u["fullName"], term) or contains(u["email"], term)]
        self.answer(200, [{k: u[k] for k in ("id", "username", "fullName", "email")} for u in found[:limit]])

    def charge(self, query, body):
        self.answer(200, {"completed": False,
                          "error": {"code": "PAYMENT_NOT_ACCEPTED",
                                    "message": "The stand-in print server accepts no charges."}})

    def register_print_rooms(self, query, body):
        with LOCK:
            kept = json.load(open(ARGS.print_rooms)) if os.path.exists(ARGS.print_rooms) else []
            kept.append(body)
            os.makedirs(os.path.dirname(ARGS.print_rooms) or ".", exist_ok=True)
            with open(ARGS.print_rooms, "w") as f:
                json.dump(kept, f, indent=2)
        self.answer(200)

    def account_selection_options(self, query, body, user_id):
        found = user(user_id)
        if found is None:
            return self.answer(404, {"message": f"no user {user_id}"})
        self.answer(200, {"preselectedAccount": None,
                          "selectionOptions": {"allowPin": True, "allowPersonalAccount": True,
                                               "allowSharedAccounts": True,
                                               "personalAccount": {"id": found["id"], "balance": found["balance"]},
                                               "defaultSharedAccount": None}})

    def shared_accounts(self, query, body, user_id):
        if user(user_id) is None:
            return self.answer(404, {"message": f"no user {user_id}"})
        term, limit = query.get("search-term", ""), query.get("limit")
        found = [shared_account(a) for a in DATA["sharedAccounts"] if contains(a["name"], term)]
        self.answer(200, found[:int(limit)] if limit else found)

    def shared_account_by_pin(self, query, body, user_id, pin):
        found = next((a for a in DATA["sharedAccounts"] if a["pin"] == pin), None)
        if user(user_id) is None or found is None:
            return self.answer(404, {"message": f"no shared account with PIN {pin}"})
        self.answer(200, shared_account(found))

    def email_settings(self, query, body):
        self.answer(200, DATA["emailSettings"])


ROUTES = [
    (r"/api/internal/license", "GET", InternalApi.license),
    (r"/api/internal/server-info", "GET", InternalApi.server_info),
    (r"/api/internal/users/(-?\d+)", "GET", InternalApi.user_details),
    (r"/api/internal/users", "GET", InternalApi.users),
    (r"/api/internal/account-charges", "POST", InternalApi.charge),
    (r"/api/internal/jarrah/print-rooms", "POST", InternalApi.register_print_rooms),
    (r"/api/internal/users/(-?\d+)/account-selection-options", "GET", InternalApi.account_selection_options),
    (r"/api/internal/users/(-?\d+)/shared-accounts", "GET", InternalApi.shared_accounts),
    (r"/api/internal/users/(-?\d+)/shared-accounts/([^/]+)", "GET", InternalApi.shared_account_by_pin),
    (r"/api/internal/email-notifications-settings", "GET", InternalApi.email_settings),
]


class Front(BaseHTTPRequestHandler):
    """Signs users in by HTTP Basic and forwards their requests to the program."""

    def forward(self):
        auth = self.headers.get("Authorization", "")
        name = base64.b64decode(auth[6:]).decode().split(":")[0] if auth.startswith("Basic ") else None
        found = next((u for u in DATA["users"] if u["username"] == name), None)
        if found is None:
            self.send_response(401)
            self.send_header("WWW-Authenticate", 'Basic realm="print server"')
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        headers = {k: v for k, v in self.headers.items() if k.lower() not in ("authorization", "host", "connection")}
        headers["Authorization"] = f'Custom userId="{found["id"]}", key="{secret()}"'
        app = urllib.parse.urlsplit(ARGS.app_url)
        connection = http.client.HTTPConnection(app.hostname, app.port or 80, timeout=60)
        connection.request(self.command, self.path, body=body or None, headers=headers)
        response = connection.getresponse()
        data = response.read()
        self.send_response(response.status)
        for k, v in response.getheaders():
            if k.lower() not in ("transfer-encoding", "connection", "content-length"):
                self.send_header(k, v)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = forward


if __name__ == "__main__":
    secret()
    if ARGS.front_port:
        front = ThreadingHTTPServer(("127.0.0.1", ARGS.front_port), Front)
        threading.Thread(target=front.serve_forever, daemon=True).start()
        print(f"Fronting {ARGS.app_url} on http://127.0.0.1:{ARGS.front_port}", flush=True)
    print(f"Stand-in print server on http://127.0.0.1:{ARGS.port}, key in {ARGS.secret}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", ARGS.port), InternalApi).serve_forever()
