CREATE INDEX users_hashcode ON users (hashcode)
