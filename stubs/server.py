#!/usr/bin/env python3
"""Stand-in for the app's backend and for the place-autocomplete service, neither of which can be
had here. Python 3 standard library only.

    python3 stubs/server.py PORT UPLOAD_DIR

Listens on 127.0.0.1:PORT, keeps users and reports in memory and uploaded files in UPLOAD_DIR,
served back under /files/. The app's endpoints are under /EQUIPMENT_CHECKER/service/service_v1/
(the path of baseUrl in extras/Utils.kt); each request's token must be the app's token. Every reply
is JSON {"status": "1"|"0", "data": [...], "error_msg": "..."}, status "0" meaning refused. The mail
server is a stand-in too: a mailed password is printed to this log. The billing service is one as
well: config_payment's page always answers unpaid. Place suggestions are at
/place/autocomplete/json?input=..., from the names in places.txt beside this file.
"""
import json
import os
import secrets
import sys
import threading
import time
import uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

API = '/EQUIPMENT_CHECKER/service/service_v1/'
PLACES = '/place/autocomplete/json'
FILES = '/files/'
TOKEN = 'YOUR_API_TOKEN'
PROFILE_FIELDS = ['name', 'email', 'department', 'person_name', 'person_email', 'compony_name']
REPORT_FIELDS = ['report_type', 'date_of_event', 'location', 'what_risk', 'time_of_event',
                 'event_describe', 'immediate_action', 'other_reason']

lock = threading.Lock()
users = {}    # id -> profile fields, password and compony_logo (a stored file name)
reports = {}  # inspection_fk -> user_fk, fields, causes, sign, pics, created_date
upload_dir = '.'
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'places.txt')) as f:
    place_names = [line.strip() for line in f if line.strip()]


def reply(data=None, error_msg='', status='1'):
    return {'status': status, 'data': data or [], 'error_msg': error_msg}


def refuse(error_msg):
    return reply(error_msg=error_msg, status='0')


def blank_field(params):
    return next((field for field in PROFILE_FIELDS if not params.get(field, '').strip()), None)


def user_by_email(email):
    return next((uid for uid, u in users.items() if u['email'].lower() == email.lower()), None)


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        url = urlparse(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        files = {}
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        kind = self.headers.get('Content-Type', '')
        if kind.startswith('application/x-www-form-urlencoded'):
            params.update({k: v[0] for k, v in parse_qs(body.decode()).items()})
        elif kind.startswith('multipart/form-data'):
            message = BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + kind.encode() + b'\r\n\r\n' + body)
            for part in message.iter_parts():
                name = part.get_param('name', header='content-disposition')
                if part.get_filename():
                    files[name] = (part.get_filename(), part.get_payload(decode=True))
                else:
                    params[name] = part.get_payload(decode=True).decode()
        if url.path.startswith(FILES):
            return self.send_file(os.path.basename(unquote(url.path)))
        if url.path == PLACES:
            typed = params.get('input', '').lower()
            return self.send_json({'status': 'OK', 'predictions': [
                {'description': name} for name in place_names if typed and typed in name.lower()]})
        if not url.path.startswith(API):
            return self.send_error(404)
        endpoint = url.path[len(API):]
        if params.get('token') != TOKEN:
            return self.send_json(refuse('Invalid token'))
        if endpoint == 'config_payment':
            return self.send_page()
        action = ENDPOINTS.get(endpoint)
        if action is None:
            return self.send_error(404)
        with lock:
            self.send_json(action(self, params, files))

    def file_url(self, name):
        return 'http://%s%s%s' % (self.headers.get('Host'), FILES, name) if name else ''

    def store(self, upload):
        name = '%s_%s' % (uuid.uuid4().hex, os.path.basename(upload[0]))
        with open(os.path.join(upload_dir, name), 'wb') as out:
            out.write(upload[1])
        return name

    def register_user(self, params, files):
        blank = blank_field(params)
        if blank:
            return refuse('%s is required' % blank)
        if user_by_email(params['email']):
            return refuse('This email is already registered')
        uid = str(len(users) + 1)
        users[uid] = {field: params[field].strip() for field in PROFILE_FIELDS}
        users[uid].update(password=None, compony_logo=self.store(files['compony_logo']) if 'compony_logo' in files else '')
        return reply(error_msg='Your request has been sent. Use Forgot Password to get your password.')

    def forgot_password(self, params, files):
        uid = user_by_email(params.get('email', ''))
        if uid is None:
            return refuse('No user with this email')
        users[uid]['password'] = secrets.token_urlsafe(6)
        print('MAIL to %s: your password is %s' % (users[uid]['email'], users[uid]['password']), flush=True)
        return reply(error_msg='Password Sent on Your Registered Email Address !')

    def user_login(self, params, files):
        uid = user_by_email(params.get('email', ''))
        if uid is None or users[uid]['password'] is None or users[uid]['password'] != params.get('password'):
            return refuse('Wrong email or password')
        u = users[uid]
        return reply([{'id': uid, 'NAME': u['name'], 'email': u['email'], 'compony_logo': self.file_url(u['compony_logo'])}])

    def check_activation(self, params, files):
        return reply() if params.get('user_id') in users else refuse('User not active')

    def change_password(self, params, files):
        u = users.get(params.get('user_fk'))
        if u is None or u['password'] != params.get('oldPassword'):
            return refuse('Old password is wrong')
        if not params.get('newPassword'):
            return refuse('New password is required')
        u['password'] = params['newPassword']
        return reply(error_msg='Password Changed Successfully !')

    def edit_profile(self, params, files):
        u = users.get(params.get('user_id'))
        if u is None:
            return refuse('Unknown user')
        row = {field: u[field] for field in PROFILE_FIELDS}
        row['compony_logo'] = self.file_url(u['compony_logo'])
        return reply([row])

    def update_profile(self, params, files):
        uid = params.get('user_id')
        if uid not in users:
            return refuse('Unknown user')
        blank = blank_field(params)
        if blank:
            return refuse('%s is required' % blank)
        other = user_by_email(params['email'])
        if other not in (None, uid):
            return refuse('This email is already registered')
        users[uid].update({field: params[field].strip() for field in PROFILE_FIELDS})
        if 'compony_logo' in files:
            users[uid]['compony_logo'] = self.store(files['compony_logo'])
        return reply(error_msg='Data Successfully Updated !')

    def send_inspection(self, params, files):
        try:
            data = json.loads(params.get('data', ''))
        except ValueError:
            return refuse('data is not JSON')
        if str(data.get('user_fk')) not in users:
            return refuse('Unknown user')
        fk = str(len(reports) + 1)
        report = {field: str(data.get(field, '')) for field in REPORT_FIELDS}
        report.update(user_fk=str(data['user_fk']), witnesses_name=str(data.get('witness_name', '')),
                      causes=[c['text'] for c in data.get('checkList') or [] if c.get('checkbox')],
                      sign='', pics=[], created_date=time.strftime('%Y-%m-%d %H:%M:%S'))
        reports[fk] = report
        return reply([{'inspection_fk': fk}], 'Report Sent Successfully !')

    def upload(self, params, files, keep):
        report = reports.get(params.get('id'))
        if report is None or 'userfile' not in files:
            return refuse('Unknown report or no file')
        keep(report, self.store(files['userfile']))
        return reply()

    def upload_image(self, params, files):
        return self.upload(params, files, lambda report, name: report.update(sign=name))

    def upload_image_with_id(self, params, files):
        return self.upload(params, files, lambda report, name: report['pics'].append(name))

    def previous_report(self, params, files):
        rows = []
        for fk, r in sorted(reports.items(), key=lambda item: int(item[0]), reverse=True):
            if r['user_fk'] == params.get('user_id'):
                row = {field: r[field] for field in REPORT_FIELDS + ['witnesses_name', 'created_date']}
                row.update(id=fk, causes=[{'causes': c} for c in r['causes']],
                           pic=[{'full_pic': self.file_url(p)} for p in r['pics']])
                rows.append(row)
        return reply(rows)

    def send_page(self):
        # The billing stand-in: the page answers unpaid, always.
        self.send_body('text/html', b'<html><body><p>Payment is not available.</p>'
                                    b'<script>AndroidFunction.fail();</script></body></html>')

    def send_file(self, name):
        path = os.path.join(upload_dir, name)
        if not name or not os.path.isfile(path):
            return self.send_error(404)
        with open(path, 'rb') as f:
            self.send_body('application/octet-stream', f.read())

    def send_json(self, obj):
        self.send_body('application/json', json.dumps(obj).encode())

    def send_body(self, kind, body):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ENDPOINTS = {
    'registerUser': Handler.register_user,
    'forgotPassword': Handler.forgot_password,
    'userLogin': Handler.user_login,
    'checkLoginUserActivation': Handler.check_activation,
    'changePassword': Handler.change_password,
    'edit_profile': Handler.edit_profile,
    'update_profile': Handler.update_profile,
    'sendInspection': Handler.send_inspection,
    'uploadImage': Handler.upload_image,
    'uploadImageWithId': Handler.upload_image_with_id,
    'previous_report': Handler.previous_report,
}

if __name__ == '__main__':
    if len(sys.argv) != 3:
        sys.exit('usage: server.py PORT UPLOAD_DIR')
    upload_dir = sys.argv[2]
    os.makedirs(upload_dir, exist_ok=True)
    print('stand-in backend on http://127.0.0.1:%s%s' % (sys.argv[1], API), flush=True)
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
