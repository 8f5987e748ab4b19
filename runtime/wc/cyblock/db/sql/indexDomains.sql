CREATE INDEX IF NOT EXISTS domains_hashcode ON domains (hashcode)
