SELECT userid FROM users WHERE hashcode = ? AND username = ? AND hashcode = ?
