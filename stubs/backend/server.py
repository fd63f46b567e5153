#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here: serves the six calls of ApiService on
127.0.0.1 in ApiResponse's format ({"code": 200, "message": ..., "data": ...}). Users, drivers and
tasks come from data.json beside it, read on each request (edit a task's taskStatus to play the
station that scans the QR code); SMS codes and tokens live in memory, and each code is printed here
in place of the SMS gateway. Usage: python3 stubs/backend/server.py [port]  (default 8080)"""
import json
import os
import random
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')
codes = {}   # mobile -> last code sent
tokens = {}  # token -> user id


def load():
    with open(DATA, encoding='utf-8') as f:
        return json.load(f)


def user_json(user):
    return {'id': user['id'], 'mobile': user['mobile']}


def sign_in(body, data):
    users = {u['id']: u for u in data['users']}
    if 'token' in body:
        user_id = tokens.pop(body['token'], None)
        if user_id not in users:
            return {'result': 0}
    else:
        user = next((u for u in data['users'] if u['mobile'] == body.get('mobile')), None)
        if user is None:
            return {'result': 0}
        if codes.get(user['mobile']) != body.get('otpCode'):
            return {'result': 3}
        if user.get('frozen'):
            return {'result': 2}
        if not any(d['userId'] == user['id'] for d in data['drivers']):
            return {'result': 4}
        user_id = user['id']
    token = uuid.uuid4().hex
    tokens[token] = user_id
    return {'result': 1, 'token': token, 'user': user_json(users[user_id])}


def answer(method, parts, body):
    """Returns (code, message, data) for the path parts after api/, or None for no such call."""
    data = load()
    if method == 'GET' and parts[:4] == ['user', 'signin', 'smscode', 'mobile'] and len(parts) == 5:
        codes[parts[4]] = '%04d' % random.randrange(10000)
        print('SMS code for %s: %s' % (parts[4], codes[parts[4]]), flush=True)
        return 200, 'ok', '验证码已发送'
    if method == 'POST' and parts == ['user', 'signin', 'common']:
        return 200, 'ok', sign_in(body, data)
    if method == 'GET' and parts[:2] == ['driver', 'detail'] and len(parts) == 3:
        driver = next((d for d in data['drivers'] if d['userId'] == parts[2]), {'id': '0', 'name': None})
        return 200, 'ok', {'detail': {'driver': {'id': driver['id'], 'name': driver['name']}}}
    if method == 'GET' and parts[:4] == ['task', 'refuel', 'list', 'driver'] and len(parts) == 7:
        page, size = int(parts[5]), int(parts[6])
        tasks = [t for t in data['tasks'] if t['driverId'] == parts[4]]
        return 200, 'ok', {'taskList': tasks[page * size:(page + 1) * size]}
    if method == 'GET' and parts[:3] == ['task', 'refuel', 'result'] and len(parts) == 4:
        task = next((t for t in data['tasks'] if t['id'] == parts[3]), None)
        if task is None:
            return 404, '任务不存在', None
        return 200, 'ok', {'taskStatus': task['taskStatus'], 'totalAmount': task['totalAmount']}
    return None


class Handler(BaseHTTPRequestHandler):
    def handle_call(self, method):
        parts = self.path.strip('/').split('/')
        length = int(self.headers.get('Content-Length') or 0)
        body = json.loads(self.rfile.read(length) or b'{}') if method == 'POST' else {}
        result = answer(method, parts[1:], body) if parts[0] == 'api' else None
        if result is None:
            self.send_error(404)
            return
        payload = json.dumps({'code': result[0], 'message': result[1], 'data': result[2]}, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        self.handle_call('GET')

    def do_POST(self):
        self.handle_call('POST')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print('backend stand-in on http://127.0.0.1:%d/' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
