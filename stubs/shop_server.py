#!/usr/bin/env python3
"""Stand-in for the shop's server, which can't be had here.

Serves the API that the app calls, under admin/public/ on 127.0.0.1, from state kept in memory
and seeded from seed.json beside this file. Every reply is JSON with "status" (200 on success)
and "message"; a request with a token that a newer login has replaced gets 401.

    python3 stubs/shop_server.py PORT      (PORT 0 picks a free one; the base URL is printed)
"""
import email.parser
import email.policy
import itertools
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = "/admin/public/"
DOCUMENTS = ["owner_photo", "gst_certificate", "pan_aadhar_card", "security_cheque_1", "security_cheque_2",
             "pan_card_company", "identity_card", "pan_card", "company_registration"]
COMPANY_FIELDS = ["owner_name", "company_name", "company_address", "address", "pincode", "office_no", "mobile_no",
                  "email", "pan_number", "date_of_birth", "bhagidar_name", "bhagidar_address", "bhagidar_pincode",
                  "bhagidar_pan_number"]


class Shop:
    def __init__(self, seed, base):
        self.lock = threading.Lock()
        self.base = base
        self.seed = seed
        self.users = {u["username"]: u for u in seed["users"]}
        self.tokens = {}        # current token -> user
        self.dropped = set()    # tokens that a newer login replaced
        self.ids = itertools.count(100)
        self.companies = {}
        for c in seed["companies"]:
            company = dict(c, documents={k: self.url(v) for k, v in c.get("documents", {}).items()})
            self.companies[company["company_id"]] = company
        self.variations = {str(v["product_variation_id"]): (p, v) for p in seed["products"] for v in p["variation"]}
        self.carts = {}         # user id -> list of {product_variation_id, quantity}
        self.orders = []
        self.uploads = {}       # file name -> bytes

    def url(self, path):
        return self.base + path if path else ""

    def login(self, form):
        user = self.users.get(form.get("username"))
        if user is None or user["password"] != form.get("password"):
            return 400, "Wrong username or password.", None
        for token, owner in list(self.tokens.items()):
            if owner is user:
                del self.tokens[token]
                self.dropped.add(token)
        token = secrets.token_hex(16)
        self.tokens[token] = user
        result = {k: user[k] for k in ["id", "name", "username", "mobile", "email", "entity_type_id", "diller_id"]}
        result.update(api_token=token, avatar=self.url(user["avatar"]))
        return 200, "Login successfully.", result

    def user(self, form):
        """The user whose current token the request carries, or the reply that refuses it."""
        token = form.get("api_token", "")
        if token in self.tokens:
            return self.tokens[token], None
        if token in self.dropped:
            return None, (401, "Your session has ended: you logged in on another device.", None)
        return None, (403, "Please login first.", None)

    def product_row(self, p):
        return {"id": p["id"], "name": p["name"], "short_desc": p["short_desc"], "image": self.url(p["image"])}

    def cart(self, user):
        return self.carts.setdefault(user["id"], [])

    def company_of(self, user, company_id):
        company = self.companies.get(str(company_id))
        return company if company and company["user_id"] == user["id"] else None

    def company_row(self, c):
        return {"company_id": c["company_id"], "image": c["documents"].get("owner_photo", ""),
                "company_name": c["company_name"], "company_type_name": self.seed["company_types"][c["company_type_id"]],
                "owner_name": c["owner_name"], "is_document_uploaded": self.documented(c)}

    @staticmethod
    def documented(c):
        return all(k in c["documents"] for k in DOCUMENTS)

    def save_company(self, form, company):
        if form.get("company_type_id") not in self.seed["company_types"]:
            return 400, "Choose the type of the company.", None
        missing = [k for k in ["owner_name", "company_name", "mobile_no", "pan_number"] if not form.get(k)]
        if missing:
            return 400, "Fill in " + ", ".join(missing) + ".", None
        company.update({k: form.get(k, "") for k in COMPANY_FIELDS}, company_type_id=form["company_type_id"])
        return 200, "Company saved successfully.", {"company_id": company["company_id"]}

    def order_row(self, o):
        c = self.companies[o["company_id"]]
        return {"payment_id": o["payment_id"], "company_id": o["company_id"], "grand_amount": "%.2f" % o["grand_amount"],
                "paid_amount": "%.2f" % o["paid_amount"], "is_paid": "1" if o["paid_amount"] >= o["grand_amount"] else "0",
                "owner_name": c["owner_name"], "company_name": c["company_name"],
                "owner_photo": c["documents"].get("owner_photo", ""),
                "remaining_amount": "%.2f" % (o["grand_amount"] - o["paid_amount"]), "created_at": o["created_at"]}

    def handle(self, method, path, form, files):
        """Returns (status, message, result) for one request."""
        if path == "api/v1/login" and method == "POST":
            return self.login(form)
        if path == "api/v1/product" and method == "GET":
            return 200, "Product list.", [self.product_row(p) for p in self.seed["products"]]
        if path.startswith("api/v1/product/") and method == "GET":
            product = next((p for p in self.seed["products"] if p["id"] == path.rsplit("/", 1)[1]), None)
            if product is None:
                return 404, "Product not found.", None
            user = self.tokens.get(form.get("api_token", ""))
            in_cart = {line["product_variation_id"] for line in self.cart(user)} if user else set()
            result = {k: product[k] for k in ["name", "long_desc", "hash_sing", "quantity_double"]}
            result["image"] = self.url(product["image"])
            result["variation"] = [dict(v, product_id=product["id"], isAddCart=str(v["product_variation_id"]) in in_cart)
                                   for v in product["variation"]]
            return 200, "Product detail.", result
        if path == "api/v1/offer" and method == "GET":
            return 200, "Offer list.", [dict(o, image=self.url(o["image"])) for o in self.seed["offers"]]
        if path == "api/v1/production-info" and method == "GET":
            return 200, "Product info.", [dict(i, image=self.url(i["image"])) for i in self.seed["info"]]

        user, refused = self.user(form)
        if refused:
            return refused
        if path == "api/v1/add-cart" and method == "POST":
            variation_id = form.get("product_variation_id", "")
            if variation_id not in self.variations:
                return 404, "Product not found.", None
            if not form.get("quantity", "").isdigit() or int(form["quantity"]) < 1:
                return 400, "Enter a quantity.", None
            if any(line["product_variation_id"] == variation_id for line in self.cart(user)):
                return 400, "This product is already in cart.", None
            self.cart(user).append({"product_variation_id": variation_id, "quantity": int(form["quantity"])})
            return 200, "Added to cart.", None
        if path == "api/v1/add-cart/list" and method == "GET":
            rows = []
            for line in self.cart(user):
                p, v = self.variations[line["product_variation_id"]]
                rows.append({"product_id": p["id"], "name": p["name"], "variation": v["variation"],
                             "short_desc": p["short_desc"], "image": self.url(p["image"]), "quantity": str(line["quantity"])})
            return 200, "Cart list.", {"productList": rows}
        if path == "api/v1/company" and method == "GET":
            return 200, "Company list.", [self.company_row(c) for c in self.companies.values() if c["user_id"] == user["id"]]
        if path == "api/v1/company/add" and method == "POST":
            company = {"company_id": str(next(self.ids)), "user_id": user["id"], "documents": {}}
            status, message, result = self.save_company(form, company)
            if status == 200:
                self.companies[company["company_id"]] = company
            return status, message, result
        if path == "api/v1/company/edit" and method == "POST":
            company = self.company_of(user, form.get("company_id"))
            if company is None:
                return 404, "Company not found.", None
            return self.save_company(form, company)
        if path.startswith("api/v1/company/document/") and method == "POST":
            kind = path.rsplit("/", 1)[1]
            company = self.company_of(user, form.get("company_id"))
            if kind not in DOCUMENTS or company is None:
                return 404, "Company not found.", None
            if kind not in files:
                return 400, "Choose a file to upload.", None
            name = "%s_%s_%s.png" % (company["company_id"], kind, next(self.ids))
            self.uploads[name] = files[kind]
            company["documents"][kind] = self.url("uploads/" + name)
            return 200, "Document uploaded successfully.", None
        if path.startswith("api/v1/company/") and method == "GET":
            company = self.company_of(user, path.rsplit("/", 1)[1])
            if company is None:
                return 404, "Company not found.", None
            result = {k: company.get(k, "") for k in COMPANY_FIELDS}
            result.update(company_id=company["company_id"], pan_no=company["pan_number"],
                          company_type_name=self.seed["company_types"][company["company_type_id"]])
            result.update({k: company["documents"].get(k, "") for k in DOCUMENTS})
            return 200, "Company detail.", result
        if path == "api/v1/payment" and method == "POST":
            company = self.company_of(user, form.get("company_id"))
            if company is None:
                return 404, "Company not found.", None
            if not self.cart(user):
                return 400, "Your cart is empty.", None
            if not self.documented(company):
                return 400, "Upload all documents of the company first.", None
            lines = []
            for line in self.cart(user):
                p, v = self.variations[line["product_variation_id"]]
                lines.append({"variation": v["variation"], "name": p["name"], "short_desc": p["short_desc"],
                              "image": self.url(p["image"]), "product_id": p["id"],
                              "amount": float(v["selling_price"]) * line["quantity"]})
            order = {"payment_id": str(next(self.ids)), "user_id": user["id"], "company_id": company["company_id"],
                     "products": lines, "grand_amount": sum(l["amount"] for l in lines), "paid_amount": 0.0,
                     "created_at": time.strftime("%Y-%m-%d %H:%M:%S")}
            self.orders.append(order)
            self.carts[user["id"]] = []
            return 200, "Order placed successfully.", {"payment_id": order["payment_id"]}
        if path == "api/v1/orders" and method == "GET":
            return 200, "Order list.", [self.order_row(o) for o in reversed(self.orders) if o["user_id"] == user["id"]]
        if path == "api/v1/orders/detail" and method == "GET":
            order = next((o for o in self.orders if o["payment_id"] == form.get("payment_id") and o["user_id"] == user["id"]), None)
            if order is None:
                return 404, "Order not found.", None
            row = self.order_row(order)
            result = {k: row[k] for k in ["company_name", "owner_name", "grand_amount", "paid_amount", "remaining_amount", "owner_photo"]}
            result["product_list"] = [{k: l[k] for k in ["variation", "name", "short_desc", "image", "product_id"]}
                                      for l in order["products"]]
            return 200, "Order detail.", result
        return 404, "Not found.", None


class Handler(BaseHTTPRequestHandler):
    shop = None

    def log_message(self, fmt, *args):
        pass

    def reply(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def serve(self, method):
        url = urlsplit(self.path)
        if not url.path.startswith(ROOT):
            return self.reply(404, b"not found", "text/plain")
        path = url.path[len(ROOT):]
        if method == "GET" and (path.startswith("images/") or path.startswith("uploads/")):
            name = os.path.basename(path)
            if path.startswith("uploads/"):
                data = self.shop.uploads.get(name)
            else:
                file = os.path.join(HERE, "images", name)
                data = open(file, "rb").read() if os.path.isfile(file) else None
            if data is None:
                return self.reply(404, b"not found", "text/plain")
            return self.reply(200, data, "image/png")
        form = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        files = {}
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("application/json"):
            form.update({k: str(v) for k, v in json.loads(body or b"{}").items()})
        elif ctype.startswith("multipart/form-data"):
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in message.iter_parts():
                name = part.get_param("name", header="content-disposition")
                if part.get_filename() is None:
                    form[name] = part.get_content()
                else:
                    files[name] = part.get_payload(decode=True)
        else:
            form.update({k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()})
        with self.shop.lock:
            status, message, result = self.shop.handle(method, path, form, files)
        answer = {"status": status, "message": message}
        if result is not None:
            answer["result"] = result
        # The app reads "status" from the JSON, so the HTTP status stays 200.
        self.reply(200, json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    base = "http://127.0.0.1:%d%s" % (server.server_address[1], ROOT)
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        Handler.shop = Shop(json.load(f), base)
    print(base, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
