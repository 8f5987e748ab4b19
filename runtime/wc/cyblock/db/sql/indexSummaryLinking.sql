CREATE INDEX IF NOT EXISTS summarylinking_hashcode ON summarylinking (hashcode)
