CREATE INDEX IF NOT EXISTS groups_hashcode ON groups (hashcode)
