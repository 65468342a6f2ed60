# Stand-in for the operator's back-end servers: the service.php/api endpoints, the push server and the images they name.
import base64
import datetime
import hashlib
import json
import os
import re
import ssl
import struct
import threading
import time
import xml.etree.ElementTree as ET
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
RUN = os.path.join(HERE, "run")
# Same values as security_key / security_value in src/main/res/values/urls.xml.
BASIC = "Basic " + base64.b64encode(b"fidelio:stub-secret").decode()
# WSTask (basic auth) reaches these hosts; the Apache-client callers use www.service-host.example and www.backend.example.
AUTH_HOSTS = {"api.example", "www.service.example", "service.example"}
CONTINENTS = ["afrique", "amerique", "asie", "europe", "oceanie"]
ROWS = [("appels_emis", "Appels émis", "min", "appel"), ("appels_recus", "Appels reçus", "min", "recu"),
        ("sms_emis", "SMS", "sms", "sms"), ("mms_emis", "MMS", "mms", "mms"), ("data", "Internet", "20 Ko", "data")]
lock = threading.Lock()


def load(name):
    """Reads a data file; {date+N} becomes yyyy-MM-dd and {jour+N} dd/MM/yyyy, N days from today."""
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        text = f.read()

    def day(m):
        d = datetime.date.today() + datetime.timedelta(days=int(m.group(2) or 0))
        return d.strftime("%Y-%m-%d" if m.group(1) == "date" else "%d/%m/%Y")
    text = re.sub(r"\{(date|jour)([+-]\d+)?\}", day, text)
    return text if name.endswith(".xml") else json.loads(text)


def ok(response=None, message="", status="OK"):
    doc = {"header": {"status": status, "message": message}}
    if response is not None:
        doc["response"] = response
    return doc


def record(name, host, params):
    os.makedirs(RUN, exist_ok=True)
    line = json.dumps({"time": time.strftime("%Y-%m-%dT%H:%M:%S"), "host": host, "params": params}, ensure_ascii=False)
    with lock, open(os.path.join(RUN, name + ".jsonl"), "a", encoding="utf-8") as f:
        f.write(line + "\n")


def reporter(name, *required):
    """An endpoint that records what it receives and answers with an OK header, or KO when a parameter is missing."""
    def handle(req, p):
        missing = [k for k in required if not p.get(k)]
        if missing:
            return ok(message="Paramètre manquant : " + missing[0], status="KO")
        record(name, req.host, p)
        return ok()
    return handle


def auth(req, p):
    tel, code, email = req.headers.get("telephone", ""), req.headers.get("codeFidelio", ""), req.headers.get("email", "")
    account = next((a for a in load("accounts.json") if a["telephone"] == tel), None)
    if account is None:
        return ok({}, "Ce numéro n'est pas inscrit au programme Fidelio", "KO")
    if account["codeFidelio"] != code or account["email"].lower() != email.strip().lower():
        return ok({}, "Code Fidelio ou e-mail incorrect", "KO")
    return ok({k: account[k] for k in ("telephone", "points_fidelio", "dateFinContrat")})


def agences(req, p):
    villes = {}
    for a in load("agences.json"):
        villes.setdefault(a["ville"], []).append(a)
    return ok([{"ville": v, "agences": l} for v, l in villes.items()])


def widgets():
    data = load("widgets.json")
    return [dict(data["defaults"], **w) for w in data["widgets"]]


def widget(req, p):
    w = next((w for w in widgets() if w["id"] == p.get("id")), None)
    return ok(w) if w else ok({}, "Contenu introuvable", "KO")


def pub(req, p):
    doc = load("pub.json")
    for z in doc["Zones"]:
        z["listBannieres"] = json.dumps(z["listBannieres"], ensure_ascii=False)
    return ok(doc)


def pays(req, p):
    return ok({c: [x for x in load("pays.json") if x["continent_id"] == c] for c in CONTINENTS})


def tarifs(simulator):
    out = []
    for c in load("roaming.json")["contrats"]:
        entries = []
        for t in c["tarifs"]:
            rows = [(key, {"icone": "img/tarifs/%s.png" % icon, "label": label, "tarif": t[key],
                           "devise": "DH" if key == "data" else c["devise"], "base": base, "remarque": "",
                           "frais_ajoute": "0"}) for key, label, base, icon in ROWS]
            if simulator:
                rows = {k: dict(r, visible="true") for k, r in rows}
            else:
                rows = [dict(r, base="/" + r["base"]) for k, r in rows]
            entries.append({"zone_emission": t["zone_emission"], "zone_reception": t["zone_reception"], "tarifs": rows})
        out.append({"contrat": c["contrat"], "tarifs": entries})
    return out


def avantage(req, p):
    kinds = {"pass_internet": "de Pass Internet", "debit": "d'augmentation de débit"}
    if p.get("type") not in kinds:
        return ok(message="Avantage inconnu", status="KO")
    if not any(a["telephone"] == p.get("telephone") for a in load("accounts.json")):
        return ok(message="Ce numéro n'est pas inscrit au programme Fidelio", status="KO")
    record("avantages", req.host, p)
    return ok(message="Votre demande %s a bien été enregistrée." % kinds[p["type"]])


def commande(req, p):
    if not p.get("terminal") or not p.get("telephone"):
        return ok(message="Commande incomplète", status="KO")
    try:
        terminal = json.loads(p["terminal"]).get("text_button", p["terminal"])
    except (ValueError, AttributeError):
        terminal = p["terminal"]
    record("commandes", req.host, p)
    return ok(message="Votre commande du terminal %s a bien été enregistrée." % terminal)


def publication(req, p):
    if not p.get("acces_token"):
        doc = ok(message="Votre session Facebook a expiré", status="KO")
        doc["header"]["code"] = "2010"
        return doc
    record("publications", req.host, p)
    return ok(message="Votre publication a bien été partagée.")


def add_device(req, p):
    if not p.get("regId"):
        return 400, "regId manquant"
    record("devices", req.host, p)
    return ok()


def advanced_push(req, p, name):
    wanted = re.sub(r"\.xml$", "", name)
    push = next((x for x in ET.fromstring(load("advanced_push.xml")).iter("push") if x.get("id") == wanted), None)
    if push is None:
        return 404, "Push introuvable"
    root = push.find("root")
    root.tail = None
    return 200, ET.tostring(root, encoding="us-ascii"), "text/xml"


def png(name):
    """A 32x32 PNG of one colour taken from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    raw = b"".join(b"\x00" + rgb * 32 for _ in range(32))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 32, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def image(req, path):
    named = False
    for name in os.listdir(DATA):
        with open(os.path.join(DATA, name), encoding="utf-8") as f:
            named = named or path in f.read()
    return (200, png(path), "image/png") if named else (404, "Image inconnue")


API = {
    "auth": auth,
    "agence": agences,
    "catalogue": lambda req, p: ok(load("catalogue.json")),
    "widget": lambda req, p: ok(widgets()),
    "widgetDetail": widget,
    "facebook": lambda req, p: ok({"facebook_app_id": load("partage.json")["Facebook"]["id_app"]}),
    "apropo": lambda req, p: ok(load("apropos.json")),
    "numero": lambda req, p: ok(load("numeros.json")),
    "partage": lambda req, p: ok(load("partage.json")),
    "pub": pub,
    "pays": pays,
    "taxation": lambda req, p: ok(tarifs(False)),
    "taxationSimulateur": lambda req, p: ok(tarifs(True)),
    "bonPlan": lambda req, p: ok(load("bonplans.json")),
    "carrier": reporter("operateurs", "udid", "op_name", "op_code"),
    "telephone": reporter("telephones", "udid", "nd"),
    "signin": reporter("inscriptions", "fb_id"),
    "push": reporter("push_bw"),
    "avantage": avantage,
    "commandAvance": commande,
    "publication": publication,
}
PUSH = {
    "add_device.php": add_device,
    "banner_click.php": reporter("banner_clicks", "zone", "image"),
    "registerPushAction.php": reporter("push_actions", "id_envoi"),
}


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        params = {k: v[-1] for k, v in parse_qs(url.query + "&" + body, keep_blank_values=True).items()}
        self.host = (self.headers.get("Host") or "").split(":")[0]
        path = url.path
        if path.startswith("/service.php/api/") and (self.host in AUTH_HOSTS or path.endswith("/auth")) \
                and self.headers.get("Authorization") != BASIC:
            return self.reply(401, "Authentification requise", extra={"WWW-Authenticate": 'Basic realm="service"'})
        if path.startswith("/service.php/api/") and path[17:] in API:
            result = API[path[17:]](self, params)
        elif path.startswith("/scripte_php/xmlPush/"):
            result = advanced_push(self, params, path[21:])
        elif path.startswith("/scripte_php/") and path[13:] in PUSH:
            result = PUSH[path[13:]](self, params)
        elif path.startswith("/img/") and path.endswith(".png"):
            result = image(self, path)
        else:
            result = (404, "Introuvable")
        if isinstance(result, dict):
            result = (200, json.dumps(result), "application/json; charset=utf-8")
        self.reply(*result)

    do_POST = do_GET

    def reply(self, code, body, kind="text/plain; charset=utf-8", extra={}):
        body = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for k, v in extra.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)


def main():
    http = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    https.socket = context.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    https.serve_forever()


if __name__ == "__main__":
    main()
