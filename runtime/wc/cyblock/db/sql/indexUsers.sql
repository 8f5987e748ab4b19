CREATE INDEX IF NOT EXISTS users_hashcode ON users (hashcode)
