-- Schema of the fat database that FAT2DPT reads.
-- Load it with: mariadb -uroot fat < src/main/resources/fat.sql


-- DOMs tested in the FAT and their main boards (a DOM may have several rows)
CREATE TABLE doms (
  mbid VARCHAR(32),
  domid VARCHAR(32),
  name VARCHAR(64)
);

-- DOM tuning and connection: lcmode 0..3 (no_neighbor, both_neighbors,
-- no_bottom_neighbor, no_top_neighbor), ab is the wire position 'A' or 'B'
CREATE TABLE domtune (
  mbid VARCHAR(32),
  thedomid VARCHAR(32),
  thename VARCHAR(64),
  explanation VARCHAR(255),
  theme VARCHAR(64),
  hvmax FLOAT,
  lcmode INT,
  domhub VARCHAR(32),
  card INT,
  pair INT,
  ab CHAR(1)
);
