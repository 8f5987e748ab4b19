CREATE INDEX groups_hashcode ON groups (hashcode)
