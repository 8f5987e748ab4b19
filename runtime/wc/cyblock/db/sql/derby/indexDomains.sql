CREATE INDEX domains_hashcode ON domains (hashcode)
