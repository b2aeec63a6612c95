#!/usr/bin/env python3
"""Stand-in for the update server of the client (the real server and the real client can't be had here).

Usage: serve.py PORT

Builds the served files in a temporary folder and serves them on localhost:PORT with Python's
http.server until stopped:
  files/itrack-client.sh   stand-in starter of the client: runs jdk/bin/java with its arguments
  files/linux-x64.jar      stand-in JDK jar: bin/java is a shell script that writes the arguments
                           it got (the -Xmx... among them) to java-args.txt in the client directory
  client.xml               update4j configuration of both files, with sizes and checksums computed
                           from them, installing into <working dir>/localhost_client
  newer.xml                the same files, but demanding an updater newer than 14
  nostarter.xml            the JDK jar alone, without the starter
  empty.xml                an empty body
"""
import functools
import http.server
import os
import sys
import tempfile
import zipfile
import zlib

STARTER = """#!/bin/sh
# Stand-in starter of the client: runs the JVM that the updater extracted into jdk/.
cd "$(dirname "$0")"
exec jdk/bin/java "$@"
"""

JAVA = """#!/bin/sh
# Stand-in for the JVM of the client: writes the arguments it got to java-args.txt.
echo "$@" > java-args.txt
"""


def file_element(files_dir, name):
    with open(os.path.join(files_dir, name), 'rb') as f:
        data = f.read()
    return '<file path="%s" size="%d" checksum="%x"/>' % (name, len(data), zlib.adler32(data))


def configuration(port, files_dir, name, files, minimum_version=None):
    properties = ''
    if minimum_version is not None:
        properties = ('<properties><property key="minimumClientUpdaterVersion" value="%d"/></properties>'
                      % minimum_version)
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<configuration>\n'
            '<base uri="http://localhost:%d/files/" path="${user.dir}/localhost_%s"/>\n%s\n<files>\n%s\n</files>\n'
            '</configuration>\n' % (port, name, properties, '\n'.join(file_element(files_dir, f) for f in files)))


def build(port, root):
    files_dir = os.path.join(root, 'files')
    os.makedirs(files_dir)
    with open(os.path.join(files_dir, 'itrack-client.sh'), 'w') as f:
        f.write(STARTER)
    # Fixed entry dates keep the jar, and so its checksum, the same from one start to the next.
    with zipfile.ZipFile(os.path.join(files_dir, 'linux-x64.jar'), 'w') as jar:
        jar.writestr(zipfile.ZipInfo('bin/', (2020, 1, 1, 0, 0, 0)), '')
        jar.writestr(zipfile.ZipInfo('bin/java', (2020, 1, 1, 0, 0, 0)), JAVA)
    both = ['itrack-client.sh', 'linux-x64.jar']
    served = {'client.xml': configuration(port, files_dir, 'client', both),
              'newer.xml': configuration(port, files_dir, 'newer', both, minimum_version=15),
              'nostarter.xml': configuration(port, files_dir, 'nostarter', ['linux-x64.jar']),
              'empty.xml': ''}
    for name, text in served.items():
        with open(os.path.join(root, name), 'w') as f:
            f.write(text)


def main():
    if len(sys.argv) != 2:
        sys.exit('usage: serve.py PORT')
    port = int(sys.argv[1])
    root = tempfile.mkdtemp(prefix='update-server-')
    build(port, root)
    handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=root)
    print('Serving %s on http://localhost:%d/ (client.xml, newer.xml, nostarter.xml, empty.xml)' % (root, port),
          flush=True)
    http.server.ThreadingHTTPServer(('127.0.0.1', port), handler).serve_forever()


if __name__ == '__main__':
    main()
